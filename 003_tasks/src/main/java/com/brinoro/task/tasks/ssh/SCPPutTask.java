/*
 * Uploads a local file over SCP through the SSHSession stored in the runtime attribute
 * "SSHSession". The bean setters fill the local path, remote directory and mode before execute
 * runs, and execute passes all three unchanged to scpPut.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

/**
 * SCPPutTask: uploads a local file using SCP.
 */
public class SCPPutTask implements Task {

    private String localFile;
    private String remoteTargetDirectory;
    /**
     * Passed to scpPut as a plain string; SCPPutTaskBeanInfo offers "0644" as its default.
     */
    private String remoteMode;

    /**
     * Upload a file to an ssh server.
     *
     * @param runtime       task runtime.
     * @param resultHandler result handler for task's result data.
     * @throws TaskExecuteException if the upload fails
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        SSHSession sshSession =
                (SSHSession) runtime.getAttribute("SSHSession");

        // A missing session fails the task before any transfer is tried, for example when no
        // connection was stored or SSHDisconnectTask has already removed the attribute.
        if (sshSession == null){
            throw new TaskExecuteException("No SSH session");
        }

        try {
            sshSession.scpPut(localFile, remoteTargetDirectory, remoteMode);
        } catch (IOException ioe) {
            throw new TaskExecuteException("Can't SCP Put file: " + ioe.getMessage());
        }
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteTargetDirectory() {
        return remoteTargetDirectory;
    }

    public void setRemoteTargetDirectory(String remoteTargetDirectory) {
        this.remoteTargetDirectory = remoteTargetDirectory;
    }

    public String getRemoteMode() {
        return remoteMode;
    }

    public void setRemoteMode(String remoteMode) {
        this.remoteMode = remoteMode;
    }
}
