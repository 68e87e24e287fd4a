package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * SSHDisconnectTask closes the SSHConnection, if any is opened.
 *
 */
public final class SSHDisconnectTask implements Task {

    /**
     * Disconnect from an SSH server.
     *
     * @param runtime task runtime.
     * @param resultHandler result handler for task's result data.
     * @throws TaskExecuteException if the disconnect fails
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // Does nothing if no session is stored, so running this task twice is harmless.
        SSHSession sshSession =
                (SSHSession) runtime.getAttribute("SSHSession");

        if (sshSession != null){
            sshSession.close(runtime);
            // The attribute is removed only after close, so later tasks in the scenario fail with
            // "No SSH session".
            runtime.removeAttribute("SSHSession");
        }
    }
}
