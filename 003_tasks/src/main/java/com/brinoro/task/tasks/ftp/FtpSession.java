/*
 * Wraps one Apache Commons Net FTPClient connection and reports each step through the task runtime
 * log. The constructor connects at once, login is a separate call, and disconnect ends the session
 * and drops the client. Each command sends one request and then reads the server's last reply
 * code. A 2xx code is logged at debug level; any other code is logged and turned into an
 * FtpException carrying the reply text. Listings and transfers pass their results to the
 * TaskResultHandler given at construction.
 */
package com.brinoro.task.tasks.ftp;

import com.ideit.io.CountingInputStream;
import com.ideit.io.CountingOutputStream;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public final class FtpSession implements Cleanable {

    /**
     * FtpTask.execute uses this name to look up the session among the runtime attributes.
     */
    protected final static String id = "FtpSession";
    FTPClient client;
    private String host;
    private int port;
    private TaskRuntime runtime;
    private TaskResultHandler resultHandler;

    /**
     * Creates a new FtpSession object and connects to the server.
     */
    public FtpSession(String host, int port, TaskRuntime runtime,
        TaskResultHandler resultHandler) throws FtpException {
        this.host = host;
        this.port = port;
        this.runtime = runtime;
        this.resultHandler = resultHandler;
        client = new FTPClient();

        doConnect();
    }

    /**
     * Logout runs first and disconnect runs in the finally block, so the socket is closed even
     * when logout fails. Errors from either step are logged, never thrown. The client is set to
     * null in every case, so afterwards isConnected returns false and a repeated call does
     * nothing.
     */
    public void disconnect() {
        if (isConnected()) {
            try {
                try {
                    log("Logging out from ''{0}''.", host);
                    client.logout();

                    debugReply();
                } catch (IOException e) {
                    runtime.log(TaskLog.LOG_ERROR,
                        "Error disconnecting from server: " +
                        e.getMessage());
                }
            } finally {
                try {
                    log("Disconnecting from ''{0}''.", host);
                    client.disconnect();
                } catch (IOException ex) {
                    runtime.log(TaskLog.LOG_ERROR,
                        "Error disconnecting from server: " + ex.getMessage());
                }
            }
        }

        client = null;
    }

    public boolean isConnected() {
        return ((client != null) && client.isConnected());
    }

    public void login(String username, String password)
        throws FtpException {
        log("Logging in to ''{0}''...", host);

        try {
            // The reply text is captured before disconnect, because disconnect sets client to
            // null. The FtpException is not an IOException, so it passes through the catches
            // below.
            if (!client.login(username, password)) {
                logReply();

                FtpException ex = new FtpException(client.getReplyString());
                disconnect();

                throw ex;
            }

            debugReply();
        } catch (FTPConnectionClosedException fex) {
            throw new FtpException("Server closed connection.");
        } catch (IOException ioex) {
            throw new FtpException("IOException during login.");
        }
    }

    public void chDir(String path) throws FtpException {
        log("Changing directory to: {0}.", path);

        try {
            // The boolean result is ignored and the reply code decides success: for example, 250
            // passes and 550 for a missing directory throws.
            client.changeWorkingDirectory(path);

            if (!isPositiveCompletion()) {
                logReply();
                throwFtpException();
            } else {
                debugReply();
            }
        } catch (IOException e) {
            throw new FtpException("IOException when changing directory.");
        }
    }

    public void listFiles() throws FtpException {
        log("List files in current directory");

        FTPFile[] files;
        try {
            files = client.listFiles();
            log("List returned {0} files", "" + files.length);

            if (!isPositiveCompletion()) {
                logReply();
                throwFtpException();
            } else {
                debugReply();
            }
        } catch (IOException e) {
            throw new FtpException("IOException when listing files.");
        }

        // This is reached only after a 2xx reply, so the result handler never receives a failed
        // listing.
        dumpFileList(files);
    }

    public void getFile(String remote, String local, boolean binary)
        throws FtpException {
        transferFile(remote, local, true, binary);
    }

    public void putFile(String remote, String local, boolean binary)
        throws FtpException {
        transferFile(remote, local, false, binary);
    }

    public void setPassiveLocalMode() throws FtpException {
        log("Setting passive local mode");

        // enterLocalPassiveMode only changes client-side state, so the check below reads the reply
        // code of the latest command sent before it.
        client.enterLocalPassiveMode();

        if (!isPositiveCompletion()) {
            logReply();
            throwFtpException();
        } else {
            debugReply();
        }
    }

    /**
     * @see com.brinoro.task.api.Cleanable#cleanUp(com.brinoro.task.api.TaskLog)
     */
    public void cleanUp(TaskLog log) {
        // The given log is not used; messages go through the runtime instead.
        disconnect();
    }

    private void doConnect() throws FtpException {
        log("Connecting to ''{0}''...", host);

        try {
            // A port of -1 means the client's default port
            if (port == -1) {
                client.connect(host);
            } else {
                client.connect(host, port);
            }

            // The socket opened, but the server's greeting may still be negative. The reply string
            // is kept before the connection is closed, and a failure while closing is ignored, so
            // the caller sees the reply-based exception.
            if (!isPositiveCompletion()) {
                logReply();

                FtpException ex = new FtpException(client.getReplyString());

                try {
                    client.disconnect();
                } catch (IOException ioe) {
                }

                throw ex;
            } else {
                debugReply();
            }
        } catch (IOException ex) {
            // Socket-level failures include host and port, for example "ftp.foo.com:-1" when the
            // default port was used, and keep the cause.
            throw new FtpException("Can't connect to server: " + host + ":" +
                port, ex);
        }
    }

    /**
     * Synchronized so that two transfers on one session cannot interleave their file-type command
     * and data stream. The type is set again before every transfer, so a binary get followed by an
     * ASCII put each uses its own mode.
     */
    private synchronized void transferFile(String remote, String local,
        boolean get, boolean binary) throws FtpException {
        try {
            client.setFileType(binary ? FTP.BINARY_FILE_TYPE
                                      : FTP.ASCII_FILE_TYPE);

            debugReply();

            File localFile = new File(local);

            if (get) {
                log("Get file: " + remote + " --> " + local);

                OutputStream output;

                // Opening the FileOutputStream creates or truncates the local file. The counting
                // wrapper lets the byte total be reported after the transfer.
                if (resultHandler.shouldCountBytes()) {
                    output = new CountingOutputStream(new FileOutputStream(
                                local));
                } else {
                    output = new FileOutputStream(local);
                }

                client.retrieveFile(remote, output);
                output.close();

                if (resultHandler.shouldCountBytes()) {
                    // The cast relies on shouldCountBytes giving the same answer as when the
                    // stream was wrapped.
                    resultHandler.reportBytesRead(((CountingOutputStream) output).getCount());
                }
            } else {
                log("Put file: " + local + " --> " + remote);

                InputStream input;

                if (resultHandler.shouldCountBytes()) {
                    input = new CountingInputStream(new FileInputStream(local));
                } else {
                    input = new FileInputStream(local);
                }

                // As with retrieveFile, the boolean result is ignored and the reply check below
                // decides success.
                client.storeFile(remote, input);
                input.close();

                if (resultHandler.shouldCountBytes()) {
                    resultHandler.reportBytesWritten(((CountingInputStream) input).getCount());
                }
            }

            if (!isPositiveCompletion()) {
                logReply();
                throwFtpException();
            } else {
                debugReply();
            }

            // Reached only after a 2xx reply, so the local File is published as custom data for
            // both downloads and uploads.
            resultHandler.setCustomData(localFile);
        } catch (FTPConnectionClosedException e) {
            throw new FtpException("Server closed connection.");
        } catch (IOException e) {
            throw new FtpException("IOException during file transfer.");
        }
    }

    private void throwFtpException() throws FtpException {
        throw new FtpException(client.getReplyString());
    }

    private void log(String msg) {
        runtime.log(msg);
    }

    private void log(String msg, Object o) {
        runtime.log(TaskLog.LOG_INFO, msg, o);
    }

    private void logReply() {
        runtime.log(client.getReplyString());
    }

    private void debugReply() {
        runtime.log(TaskLog.LOG_DEBUG, client.getReplyString());
    }

    /**
     * True for reply codes 200 to 299, so 226 after a transfer passes and 550 fails.
     */
    private boolean isPositiveCompletion() {
        int reply = client.getReplyCode();

        return FTPReply.isPositiveCompletion(reply);
    }

    private void dumpFileList(FTPFile[] files) {
        StringBuffer buf = new StringBuffer();

        // Each entry's toString becomes one line; an empty directory yields an empty buffer.
        for (FTPFile file : files) {
            String fileStr = file.toString();
            buf.append(fileStr);
            buf.append("\n");
        }

        resultHandler.setStringData(buf);
    }
}
