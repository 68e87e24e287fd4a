package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * SSHExecTask: remotely executes task.
 */
public class SSHExecTask implements Task {

    private String cmd;
    private int expectedExitStatus;

    /**
     * Send the command given to a SSH server.
     *
     * @param runtime task runtime.
     * @param resultHandler result handler for task's result data.
     * @throws TaskExecuteException if handling of the command failed.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        SSHSession sshSession =
                (SSHSession) runtime.getAttribute("SSHSession");

        if (sshSession == null){
            throw new TaskExecuteException("No SSH session");
        }

        // The result handler's execute timeout is reused as the time limit for the remote command.
        int timeout = resultHandler.getExecuteTimeout();
        if (timeout < 0) {
            // negative timeouts are passed on as 0
            timeout = 0;
        }

        try {
            StringBuffer buf = new StringBuffer();
            int rc = sshSession.execCommand(cmd, timeout, buf);
            runtime.log(TaskLog.LOG_DEBUG, "Exit status: {0}", rc);
            resultHandler.setStringData(buf);

			// A negative expected status turns the check off; the bean default is -1.
			if (expectedExitStatus >= 0 && expectedExitStatus != rc)
				throw new TaskExecuteException("Exit status: " + rc +
											   " is not the expected: " + expectedExitStatus);
        } catch (Exception e) {
            // The exception from the status mismatch is also caught here, so a failed check
            // reports empty data even though the output was already set.
            resultHandler.reportEmpty();
            throw new TaskExecuteException("Could not execute the command '" + cmd + "'." + e.getMessage());
        }
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

	public Integer getExpectedExitStatus() {
		return expectedExitStatus;
	}

	/**
	 * Unboxing a null argument throws NullPointerException.
	 */
	public void setExpectedExitStatus(Integer expectedExitStatus) {
		this.expectedExitStatus = expectedExitStatus;
	}
}
