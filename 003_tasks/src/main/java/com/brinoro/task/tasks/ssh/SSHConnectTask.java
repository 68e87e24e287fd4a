package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

/**
 * SSHConnectTask: connects and authenticates to an SSH server and saves the session as the
 * scenario attribute "SSHSession" for the other SSH tasks.
 */
public final class SSHConnectTask implements Task {

    private String host;
    /**
     * Used when the scenario sets no port; 22 is the standard SSH port.
     */
    private int port = 22;
    private String user;
    private String password;

    /**
     * Connect to an SSH server.
     *
     * @param runtime task runtime.
     * @param resultHandler result handler for task's result data.
     * @throws TaskExecuteException if the connection or authentication fails
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        SSHSession sshSession = new SSHSession(runtime);
        try {
            // Nothing is stored unless this returns without an IOException.
            sshSession.connect(host, port, user, password);
        } catch (IOException ioe) {
            // The half-opened connection is closed, since it is never stored for cleanup.
            sshSession.close(runtime);
            throw new TaskExecuteException("Can't connect to " + host + ":" + port + ": " + ioe.getMessage());
        }
        // The key is the simple class name, "SSHSession", which is where the other SSH tasks look
        // for the session.
        runtime.setAttribute(SSHSession.class.getSimpleName(), sshSession);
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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
