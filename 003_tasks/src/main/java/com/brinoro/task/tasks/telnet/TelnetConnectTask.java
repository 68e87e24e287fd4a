package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Connects to a telnet server and stores the session under TelnetSession.id for the other telnet
 * tasks.
 *
 */
public final class TelnetConnectTask implements Task {
    //~ Instance fields --------------------------------------------------------

    private String host;
    /**
     * Stays -1 unless the scenario sets a port, and is passed unchanged to TelnetSession.
     */
    private int port = -1;
    private String termType;

    //~ Methods ----------------------------------------------------------------

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        try {
            // The session connects in its constructor, so only a connected session is stored.
            runtime.setAttribute(TelnetSession.id, new TelnetSession(host, port, termType, runtime));
        } catch (TelnetException ex) {
            // Wrapped so the runner reports a failed task. On this path the attribute is not set
            // by this task.
            throw new TaskExecuteException(ex);
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    /**
     * The Integer is unboxed into an int field, so a null port throws NullPointerException here.
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }
}
