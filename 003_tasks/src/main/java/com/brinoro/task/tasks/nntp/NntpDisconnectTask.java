/*
 * Ends the NNTP connection that an earlier NntpConnectTask stored under the runtime attribute
 * "NntpSession". If no session is stored, execute throws TaskExecuteException instead of doing
 * nothing.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class NntpDisconnectTask
		implements Task
{
	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
		NntpSession nntpSession = (NntpSession)runtime.getAttribute("NntpSession");
		if (nntpSession == null) {
			throw new TaskExecuteException("No NNTP session defined!");
		}
		nntpSession.disconnect();
	}
}
