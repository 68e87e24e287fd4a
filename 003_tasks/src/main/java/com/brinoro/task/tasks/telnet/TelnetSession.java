/*
 * Wraps a TelnetClient that connects as soon as it is constructed and offers sending text and
 * reading until a marker string appears. The timed readAndWait sets the socket read timeout,
 * delegates to the untimed overload, which reads byte by byte through read, and then resets the
 * timeout to 0. After disconnect the client is null, so every send or read throws. Failures are
 * turned into TelnetException by error, which always throws and appends the cause's message when
 * there is one.
 */
package com.brinoro.task.tasks.telnet;

import com.ideit.util.StringUtil;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.net.telnet.TelnetClient;

/**
 *
 * TelnetSession.java
 *
 */
public final class TelnetSession implements Cleanable {

    //~ Static fields/initializers ---------------------------------------------

    protected static final String id = "TelnetSession";

    //~ Instance fields --------------------------------------------------------

    TelnetClient client;

    /**
     * Used only for the connect call and for log messages.
     */
    private String host;
    private int port;
    private TaskLog taskLog;

    //~ Constructors -----------------------------------------------------------

    public TelnetSession(String host, int port, String termType, TaskLog runtime) throws TelnetException {
        this.host = host;
        this.port = port;
        this.taskLog = runtime;
        client = new TelnetClient(termType);
        doConnect();
    }

    //~ Methods ----------------------------------------------------------------

    public void cleanUp(TaskLog log) {
        // The passed log is ignored; disconnect writes to the task log given at construction.
        disconnect();
    }

    public void disconnect() {
        if (isConnected()) {
            try {
                log("Disconnecting from ''{0}''.", host);
                client.disconnect();
            } catch (IOException ex) {
                taskLog.log(TaskLog.LOG_ERROR, "Error disconnecting from server: " + ex.getMessage());
            }
        }

        // Runs even when not connected, so after any call isConnected is false and a second
        // disconnect does nothing.
        client = null;
    }

    public boolean isConnected() {
        return (client != null) && client.isConnected();
    }

    public void login(String user, String passwd) throws TelnetException {
        // Waits up to 15000 ms and at most 1024 bytes for text ending in 'ogin:', then sends the
        // user with CRLF; the password prompt gets 5000 ms.
        readAndWait("ogin:", 15000, 1024);
        sendString(user + "\r\n");
        readAndWait("assword:", 5000, 1024);
        // logText false keeps the password out of the task log and out of the failure message.
        sendString(passwd + "\r\n", false);
    }

    public void sendString(String s) throws TelnetException {
        sendString(s, true);
    }

    private void sendString(String s, boolean logText) throws TelnetException {
        if (!isConnected()) {
            throw new TelnetException("Not connected to server");
        }

        // Text goes through StringUtil.convertEscape first; getBytes then encodes with the
        // platform default charset.
        String txt = StringUtil.convertEscape(s);
        OutputStream os = client.getOutputStream();

        try {
            os.write(txt.getBytes());
            if (logText) {
                log("Sent: ''{0}''", txt);
            }
            os.flush();
        } catch (IOException ioe) {
            System.out.println(ioe);
            error(logText ? "Failed to send '" + s + "'" : "Failed to send data", ioe);
        }
    }

    public StringBuffer readAndWait(String waitForStr, int timeout, int maxBufferSize)
            throws TelnetException {
        if (!isConnected()) {
            throw new TelnetException("Not connected to server");
        }
        try {
            // The socket timeout limits each blocking read, not the whole wait, so steady
            // trickling output can keep reading past timeout.
            client.setSoTimeout(timeout);
        } catch (SocketException se) {
            // Should really disconnect in this case because it is quite likely that we are
            // waiting forever now.
        }
        StringBuffer sb = null;
        try {
            sb = readAndWait(waitForStr, maxBufferSize);
        } finally {
            try {
                // Runs in finally so the timeout is reset even when reading throws; 0 means later
                // reads block with no limit.
                client.setSoTimeout(0);
            } catch (SocketException se) {
            }
        }
        return sb;
    }

    public StringBuffer readAndWait(String waitForStr, int maxBufferSize)
            throws TelnetException {
        if (!isConnected()) {
            throw new TelnetException("Not connected to server");
        }

        // Read directly from the client stream, so bytes beyond the match stay for later reads.
        InputStream is = client.getInputStream();

        try {
            // SocketTimeoutException is a subclass of IOException, so its catch must come first to
            // get the timeout message.
            return read(is, waitForStr, maxBufferSize);
        } catch (SocketTimeoutException ste) {

            // Convert into our version of Timeout
            error("Timeout waiting for '" + waitForStr + "'.", null);
        } catch (IOException ioe) {
            error("Failed to wait for '" + waitForStr + "'", ioe);
        }

        return null;
    }

    private void doConnect() throws TelnetException {
        log("Connecting to ''{0}''...", host);

        try {
            // -1 selects connect(host), which uses the client's default port instead of an
            // explicit one.
            if (port == -1) {
                client.connect(host);
            } else {
                client.connect(host, port);
            }
        } catch (IOException ex) {
            error("Can't connect to server: "
                    + host + ":" + port, ex);
        }
    }

    private void log(String msg, Object arg) {
        taskLog.log(TaskLog.LOG_INFO, msg, arg);
    }

    /**
     * Always throws, so callers never continue past a call to error.
     */
    private void error(String msg, Throwable ex)
            throws TelnetException {
        if (ex == null) {
            throw new TelnetException(msg);
        } else {
            throw new TelnetException(msg, ex);
        }
    }

    /**
     * Basically a char-by-char input reader.
     */
    private StringBuffer read(InputStream is, String waitForStr, int maxBufferSize)
            throws IOException {
        StringBuffer sb = new StringBuffer();
        StringBuilder lineBuf = new StringBuilder();
        // The match window holds 20 times the marker length; for 'ogin:' (5 chars) it grows to 100
        // chars, then keeps the last 50, which still holds a marker just completed.
        int maxTmpSize = 20 * waitForStr.length();
        int bulkSize = maxTmpSize / 2;
        StringBuilder tmpBuff = new StringBuilder();
        int count = 0;
        // Stops after maxBufferSize bytes even without a match and returns the text without error;
        // an empty marker matches at once, so nothing is read and the empty-result exception
        // follows.
        while (count < maxBufferSize && tmpBuff.indexOf(waitForStr) == -1) {
            count++;
            int r = is.read();
            if (r == -1) {
                throw new IOException("Connection closed before '" + waitForStr + "' was read.");
            }
            char c = (char) r;
            // Each byte becomes one char from 0 to 255; undefined ones are dropped but still count
            // toward maxBufferSize.
            if (Character.isWhitespace(c) || Character.isDefined(c)) {
                lineBuf.append(c);
                sb.append(c);
                tmpBuff.append(c);
                if (c == '\n') {
                    taskLog.log(TaskLog.LOG_INFO, "Read line ''{0}''", lineBuf);
                    lineBuf = new StringBuilder();
                }
                // Trimming happens after the append, and the loop condition checks for the marker
                // before the next read, so a match is never cut off.
                if (tmpBuff.length() >= maxTmpSize) {
                    tmpBuff = new StringBuilder(tmpBuff.substring(bulkSize));
                }
            }
        }
        if (lineBuf.length() > 0) {
            taskLog.log(TaskLog.LOG_INFO, "Read line ''{0}''", lineBuf);
        }

        if (sb.length() <= 0) {
            throw new IOException("Nothing to be read. Connection closed?");
        }
        return sb;
    }
}
