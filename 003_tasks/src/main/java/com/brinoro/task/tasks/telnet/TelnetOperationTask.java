package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 *
 * TelnetOperationTask. Writes to and reads from the connected terminal.
 *
 */
public final class TelnetOperationTask extends TelnetTask {
    //~ Instance fields --------------------------------------------------------

    private StringBuffer write;
    private String read;
    private boolean autoNewline;
    private int readTimeout;

    //~ Methods ----------------------------------------------------------------

    @Override
    public void executeTelnet(TelnetSession telnetSession, TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TelnetException {
        if ((write != null) && (write.length() > 0)) {
            // Modifies the configured buffer in place, so the newline stays for later runs.
            if (autoNewline && (write.charAt(write.length() - 1) != '\n')) {
                // Add a newline at the end of the input text
                write.append('\n');
            }
            telnetSession.sendString(write.toString());
        }
        // Without a read string nothing is read and no result data is set.
        if (read != null && !read.equals("")) {

            // Output is capped at MAX_READ_SIZE chars; reaching the cap returns without error.
            StringBuffer sb = telnetSession.readAndWait(read, readTimeout, MAX_READ_SIZE);
            resultHandler.setStringData(sb);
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
