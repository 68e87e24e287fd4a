/*
 * Probes an SMTP server by opening a plain socket to host and port, reading the greeting line,
 * sending HELO and then QUIT, and reading one reply line after each. Only the HELO reply decides
 * the outcome. An absent reply, or one not starting with 250, is logged and thrown as
 * TaskExecuteException; otherwise success is logged. I/O failures during connect or reading are
 * wrapped in TaskExecuteException, and a socket that was opened is closed in the finally block.
 * Host and port come from the bean setters, which must run before execute.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Checks SMTP service.
 */

public final class SMTPCheckTask
    implements Task
{

    private String host;
    private int port;

    /**
     * Java's name for ISO-8859-1, in which every byte maps to exactly one char, so any byte the
     * server sends decodes.
     */
    private static final String ENCODING = "8859_1";


    public SMTPCheckTask()
    {
    }

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException
    {
        String hostStr = host + ":" + port;
        Socket socket = null;
        try
        {
            // No socket timeout is set, so each readLine below waits until it gets a line, the end
            // of the stream or an I/O error.
            socket = new Socket(host, port);
            
            OutputStream ostream = socket.getOutputStream();
            OutputStreamWriter osw;
            try
            {
                osw = new OutputStreamWriter(ostream, ENCODING);
            }
            catch (UnsupportedEncodingException uee)
            {
                throw new TaskExecuteException("cannot create writer: encoding '" + ENCODING + "' is required, but is not available on this platform");
            }
            PrintWriter out = new PrintWriter(osw);

            InputStream istream = socket.getInputStream();
            InputStreamReader isr;
            try
            {
                isr = new InputStreamReader(istream, ENCODING);
            }
            catch (UnsupportedEncodingException uee)
            {
                throw new TaskExecuteException("cannot create reader: encoding '" + ENCODING + "' is required, but is not available on this platform");
            }
            BufferedReader in = new BufferedReader(isr);
                
            String response;
            // The greeting line is only logged; its reply code is not checked.
            response = in.readLine();
            runtime.log(TaskLog.LOG_DEBUG, "connected to " + hostStr + ", received '" + response + "'");

            runtime.log(TaskLog.LOG_DEBUG, "sending HELO request");
            // The PrintWriter has no autoflush, so the flush is needed to put the command on the
            // wire before readLine waits for the answer.
            out.println("HELO test");
            out.flush();
            String heloResponse = in.readLine();
            runtime.log(TaskLog.LOG_DEBUG, "received HELO response '" + heloResponse + "'");

            runtime.log(TaskLog.LOG_DEBUG, "sending QUIT");
            // QUIT is sent and its reply read before the HELO reply is judged, so the session is
            // ended on both the success and the failure path.
            out.println("QUIT");
            out.flush();
            response = in.readLine();
            runtime.log(TaskLog.LOG_DEBUG, "received QUIT response '" + response + "'");

            // readLine returns null when the server closed the stream without answering HELO.
            if (heloResponse == null)
            {
                String msg = "SMTP check for " + hostStr + " failed: null response";
                runtime.log(msg);
                throw new TaskExecuteException(msg);
            }
            else if (!heloResponse.startsWith("250"))
            {
                String msg = "SMTP check for " + hostStr + " failed: HELO response: '" + heloResponse + "'";
                runtime.log(msg);
                throw new TaskExecuteException(msg);
            }
            else
            {
                // Reached when the HELO reply starts with 250, for example '250 Hello'; a first
                // line such as '250-...' also passes, because only the prefix is tested.
                runtime.log("SMTP check for " + hostStr + " OK");
            }
        }
        catch (IOException ioe)
        {
            // Covers failures to resolve or connect as well as read and write errors; the
            // IOException is kept as the cause.
            throw new TaskExecuteException("SMTP check for " + hostStr + " failed", ioe);
        } finally {
            if (socket != null) {
                try {
                    // Close errors are swallowed so that they never replace the result or
                    // exception already produced.
                    socket.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }
    }

    public void setHost(String host) 
    {
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }
    
    public void setPort(Integer port)
    {
        // Unboxing means a null Integer throws NullPointerException; a port that is never set
        // stays 0.
        this.port = port.intValue();
    }

    public Integer getPort()
    {
        return port;
    }
}
