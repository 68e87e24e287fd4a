package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

/**
 * SCPGetTask: downloads a remote file using SCP.
 *
 */
public class SCPGetTask implements Task {

    private String remoteFile;
    private String localTargetDirectory;

    /**
     * Download a file from an ssh server to this host.
     *
     * @param runtime task runtime.
     * @param resultHandler result handler for task's result data.
     * @throws TaskExecuteException if the download fails
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // The session is shared through the runtime attribute "SSHSession", so a connect task must
        // have run earlier in the same scenario.
        SSHSession sshSession =
                (SSHSession) runtime.getAttribute("SSHSession");

        if (sshSession == null){
            throw new TaskExecuteException("No SSH session");
        }

        try {
            // remoteFile and localTargetDirectory are passed on as they are, null included, if
            // they were never set.
            sshSession.scpGet(remoteFile, localTargetDirectory);
        } catch (IOException ioe) {
            // Only the IOException's message is kept; its stack trace is not.
            throw new TaskExecuteException("Can't SCP get remote file: " + ioe.getMessage());
        }
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalTargetDirectory() {
        return localTargetDirectory;
    }

    public void setLocalTargetDirectory(String localTargetDirectory) {
        this.localTargetDirectory = localTargetDirectory;
    }
}
