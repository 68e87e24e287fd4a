/*
 * Runs one write-then-read step on the SSH shell that an earlier task stored in the runtime. The
 * shell channel is opened on first use and reused by later runs. The optional text in write is
 * sent first, then readShell either waits for the read marker or returns whatever output is there.
 * Any IOException is wrapped in TaskExecuteException.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

/**
 *
 * SSHShellTask. Writes to and reads from the SSH shell.
 *
 */
public final class SSHShellTask
        implements Task {
    //~ Instance fields --------------------------------------------------------

    private StringBuffer write;
    /**
     * Marker to wait for; null or empty makes readShell return only the output already there,
     * instead of waiting for a match.
     */
    private String read;
    private boolean autoNewline;
    /**
     * Milliseconds passed to each waitForCondition call inside SSHSession, not a limit on the
     * whole read.
     */
    private int readTimeout;

    //~ Methods ----------------------------------------------------------------

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // The session is found under the key "SSHSession", the simple class name, so whoever
        // stores it must use the same key.
        SSHSession sshSession = (SSHSession) runtime.getAttribute(SSHSession.class.getSimpleName());

        if (sshSession == null) {
            throw new TaskExecuteException("no SSH session");
        }
        try {

            // Opens the shell only while the session has none, so repeated runs share one shell
            // and its pending output.
            sshSession.initShellSession();

            if ((write != null) && (write.length() > 0)) {
                // The newline is appended to the stored buffer itself, so getWrite shows it
                // afterwards; the check keeps it from being added twice.
                if (autoNewline && (write.charAt(write.length() - 1) != '\n')) {
                    // Add a newline at the end of the input text
                    write.append('\n');
                }
                sshSession.writeShell(write.toString());
            }
            StringBuffer sb = sshSession.readShell(read, readTimeout);
            // Empty output leaves the result handler untouched instead of storing an empty string.
            if (sb.length() > 0) {
                resultHandler.setStringData(sb);
            }
        } catch (IOException e) {
            throw new TaskExecuteException(e);
        }
    }

    /**
     * Getter for write.
     *
     * @return Returns the write.
     */
    public StringBuffer getWrite() {
        return write;
    }

    /**
     * Setter for write.
     *
     * @param write The write to set.
     */
    public void setWrite(StringBuffer write) {
        this.write = write;
    }

    public Boolean isAutoNewline() {
        return autoNewline;
    }

    public void setAutoNewline(Boolean autoNewline) {
        this.autoNewline = autoNewline;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
    }
}
