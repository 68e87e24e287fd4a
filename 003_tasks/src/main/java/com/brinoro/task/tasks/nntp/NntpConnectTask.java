/*
 * Opens an NNTP connection as one step of a task sequence and stores the resulting NntpSession
 * under the runtime attribute "NntpSession", where the list and disconnect tasks look it up. Host
 * and port are set through the bean setters before execute runs.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class NntpConnectTask
		implements Task
{
	String nntpHost;
	/**
	 * -1 makes NntpSession connect on the client's default port.
	 */
	int nntpPort = -1;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
		NntpSession nntpSession;
		try {
			nntpSession = new NntpSession(nntpHost, nntpPort, runtime, resultHandler);
		} catch (NntpException ex) {
			throw new TaskExecuteException(ex);
		}
		runtime.setAttribute("NntpSession", nntpSession);
	}

	public String getNntpHost() {
		return this.nntpHost;
	}

	public void setNntpHost(String nntpHost)
	{
		this.nntpHost = nntpHost;
	}

	public Integer getNntpPort()
	{
		return this.nntpPort;
	}

	public void setNntpPort(Integer nntpPort)
	{
		this.nntpPort = nntpPort.intValue();
	}
}
