/*
 * Sends a configured line to an echo service and checks that the same data comes back, over TCP or
 * UDP as chosen by the useUDP flag inherited from NetTask. execute dispatches to echoTCP or
 * echoUDP and wraps any IOException in TaskExecuteException. The TCP path compares the returned
 * line with the sent one. When the result handler asks for byte counts, it measures traffic
 * through counting stream wrappers. The UDP path waits until as many bytes as were sent have
 * arrived and records the sent length as both counts, which land in NetTask's counter fields.
 */
package com.brinoro.task.tasks.net;

import com.ideit.io.CountingInputStream;
import com.ideit.io.CountingOutputStream;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.net.EchoTCPClient;
import org.apache.commons.net.EchoUDPClient;

/**  A general echo test task, using TCP or UDP protocol.

 */
public final class EchoTask extends NetTask
{

    String echoLine;

    public EchoTask()
    {
    }


    public void execute(TaskRuntime runtime,
                        TaskResultHandler resultHandler) throws TaskExecuteException
    {
        try
        {
            if (useUDP)
            {
                echoUDP(resultHandler);
            }
            else
            {
                echoTCP(resultHandler);
            }
        }
        catch (IOException ex)
        {
            throw new TaskExecuteException(ex);
        }
    }

    public String getEchoLine()
    {
        return echoLine;
    }

    public void setEchoLine(String echoLine)
    {
        this.echoLine = echoLine;
    }

    private void echoTCP(TaskResultHandler resultHandler) throws IOException
    {
        EchoTCPClient client = new EchoTCPClient();
        // Applies to the socket that connect creates, so a reply that never arrives ends the
        // blocking readLine with an I/O error after 30 seconds.
        client.setDefaultTimeout(30000 /*milliseconds*/);
        // Connects to the client's default echo port; only the host is configurable.
        client.connect(host);

        System.out.println("Connected to " + host + ".");

        PrintWriter echoOutput;
        BufferedReader echoInput;
        CountingOutputStream countOutputStream = null;
        CountingInputStream countInputStream = null;

        if (resultHandler.shouldCountBytes())
        {
            countOutputStream =  new CountingOutputStream(client.getOutputStream());
            // The second argument turns on autoflush, so println below sends the line at once.
            echoOutput = new PrintWriter(new OutputStreamWriter(countOutputStream), true);

            countInputStream = new CountingInputStream(client.getInputStream());
            echoInput =
                new BufferedReader(new InputStreamReader(countInputStream));
        }
        else
        {
            echoOutput =
                new PrintWriter(new OutputStreamWriter(client.getOutputStream()),
                                true);
            echoInput =
                new BufferedReader(new InputStreamReader(client.getInputStream()));
        }

        echoOutput.println(getEchoLine());

        // The echoed line is printed and must match what was sent.
        String reply = echoInput.readLine();
        System.out.println("Echo: " + reply);
        // String.valueOf turns a null echo line into 'null', the same text println sent, so a null
        // setting still compares; a null reply at the end of the stream never matches.
        if (!String.valueOf(getEchoLine()).equals(reply))
        {
            client.disconnect();
            throw new IOException("Echo failed. Reply did not match the sent line.");
        }

        if (countInputStream != null)
        {
            // The counts are the bytes that passed through the wrappers, and they are stored only
            // after a matching reply.
            this.readByteCount = countInputStream.getCount();
            this.writeByteCount = countOutputStream.getCount();
        }

        client.disconnect();
    }


    private void echoUDP(TaskResultHandler resultHandler)
        throws IOException, TaskExecuteException
    {
        InetAddress address = InetAddress.getByName(host);
        EchoUDPClient client = new EchoUDPClient();

        client.open();
        // Five-second receive timeout; an expired wait surfaces as one of the two exceptions
        // caught below.
        client.setSoTimeout(5000);
        System.out.println("Ready to echo to " + host + ".");

        // Encoded with the platform default charset; a null echo line throws NullPointerException
        // here. The same array serves as the receive buffer, so the loop ends once as many bytes
        // as were sent have come back, for example 10 bytes for 'Hello Mom!'.
        byte[] data = getEchoLine().getBytes();

        client.send(data, address);

        int length;
        int count = 0;
        System.out.print("Echo: ");

        do
        {
            try
            {
                length = client.receive(data);
            }
            catch(SocketException e)
            {
                String msg = "SocketException: Timed out and dropped packet";

                System.err.println(msg);
                client.close();
                throw new TaskExecuteException("Echo failed. \n" + msg);
            }
            catch(InterruptedIOException e)
            {
                String msg = "InterruptedIOException: Timed out and dropped packet";

                System.err.println(msg);
                client.close();
                throw new TaskExecuteException("Echo failed. \n" + msg);
            }

            System.out.print(new String(data, 0, length));
            // Each receive writes from index 0 of data, so the running total, not the buffer
            // contents, tracks progress; the do-while receives at least once, even for an empty
            // line.
            count += length;
        }
        while(count < data.length);

        System.out.println();

        if (resultHandler.shouldCountBytes())
        {
            // The sent length is recorded for both directions, not the number of bytes actually
            // received.
            this.readByteCount = data.length;
            this.writeByteCount = data.length;
        }
        client.close();
    }
}
