/*
 * Checks that a TCP port accepts connections and, when an expected response is configured, that
 * the first line the server sends contains it. execute connects through a small SocketClient
 * subclass that exposes the client's input stream. It then reads one line under the configured
 * read timeout, disconnects, and passes the line to verifyResponse. A failed connect or a failed
 * match ends in TaskExecuteException. A failed read is only logged, but it then fails verification
 * because the line stays null.
 */
package com.brinoro.task.tasks.net;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.net.SocketClient;

/**
 * This class implements a basic TCP network connect 
 * check, optionally verifying the first response line.
 */
public final class CheckTcpServiceTask
    implements Task
{
    // Connection parameters
    private int port;
    protected String  host;
    private String expectedResponse;
    private int readTimeout;

    public CheckTcpServiceTask()
    {
    }

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
        throws TaskExecuteException
    {
        // A fresh client is created for each run, so no connection state carries over between
        // executions.
        CheckTcpClient client = new CheckTcpClient();
            
        // Connect to server...
        try
        {
            runtime.log(TaskLog.LOG_DEBUG, "Connecting to: {0}...", host);
            // With an empty expected response the connection is disconnected right after connecting.
            client.connect(host, port);
            runtime.log(TaskLog.LOG_INFO, "Connected to: {0}.", host);
        } 
        catch ( Exception e )
        {
            // Releases whatever the failed connect left open; errors from the disconnect itself
            // are ignored.
            try {
                client.disconnect();
            } catch ( Exception e2 ) {/*ignore*/}

            runtime.log(TaskLog.LOG_INFO, "Can't connect to: {0}", host);

            throw new TaskExecuteException("Can't connect to: " + host);
        }            

        // get response (if...)
        if ( expectedResponse != null && expectedResponse.length() > 0 )
        {
            String responseString = null;

            try {
                runtime.log(TaskLog.LOG_DEBUG, "Reading response...");
                
                // The timeout is in milliseconds; 0, the value when none was configured, lets
                // readLine wait without limit.
                client.setSoTimeout(readTimeout);
                // Decodes with the platform default charset and reads one line only; later lines
                // are never examined.
                BufferedReader rdr = new BufferedReader(new InputStreamReader(client.getInputStream()));
                responseString = rdr.readLine();

                runtime.log(TaskLog.LOG_DEBUG, "Response: ''{0}''", responseString);
            } 
            catch (Exception e)
            {
                // responseString stays null here, so verifyResponse below throws the not-found
                // exception.
                runtime.log(TaskLog.LOG_INFO, "Warning: Can't read response from server");              
            }
            finally
            {
                // disconnect connection
                try {
                    // Disconnecting in finally means the connection is already closed whatever
                    // verifyResponse decides.
                    client.disconnect();
                } 
                catch ( Exception e) {/*ignore*/}
            }

            verifyResponse(runtime, responseString);

        }
        else
        {
            // disconnect connection
            try {
                client.disconnect();
            }
            catch ( Exception e) {/*ignore*/}
        }

    }


    /**
     * Verify response.
     */
    private void verifyResponse(TaskRuntime runtime, String responseString) 
        throws TaskExecuteException
    {
        // Can verify result (if...)
        if ( responseString != null && 
             responseString.indexOf(expectedResponse) >= 0 )
        {
            // The match is a substring test anywhere in the line; for example, expected 'OK' is
            // found in '+OK ready'.
            runtime.log(TaskLog.LOG_DEBUG, "String ''{0}'' found in response.", expectedResponse);
        } 
        else
        {
            runtime.log(TaskLog.LOG_DEBUG, "String ''{0}'' not found in response.", expectedResponse);

            throw new TaskExecuteException(
                "Expected string: '" + 
                expectedResponse + "' not found in response.");
        }                               
    }
    
 
    public String getExpectedResponse()
    {
        return expectedResponse;
    }

    public void setExpectedResponse(String expectedResponse)
    {
        this.expectedResponse = expectedResponse;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        // This unboxing setter, like setReadTimeout, throws NullPointerException for a null
        // Integer.
        this.port = port.intValue();
    }

    public Integer getReadTimeout()
    {
        return readTimeout;
    }

    public void setReadTimeout(Integer readTimeout)
    {
        this.readTimeout = readTimeout.intValue();

    }

    // Local inner client class exposing the socket input stream
    class CheckTcpClient extends SocketClient
    {
        /**
         * Returns the protected stream that SocketClient fills in when it connects.
         */
        public InputStream getInputStream ()
        {
            return _input_;
        }
    }
}
