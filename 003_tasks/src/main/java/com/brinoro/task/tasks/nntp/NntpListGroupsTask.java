/*
 * Lists newsgroups created since a date, using the NntpSession that NntpConnectTask stored under
 * "NntpSession", and fails if none is present. The comma-separated groups value is passed through
 * unchanged, and NntpSession adds each entry to the query as a distribution, not as a newsgroup.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class NntpListGroupsTask
		implements Task
{
	private String groups;
	private String since;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
		NntpSession nntpSession = (NntpSession)runtime.getAttribute("NntpSession");
		if (nntpSession == null) {
			throw new TaskExecuteException("No NNTP session defined!");
		}
		try {
			nntpSession.listNewNewsgroups(this.groups, this.since);
		} catch (NntpException ex) {
			throw new TaskExecuteException(ex);
		}
	}

	public String getGroups()
	{
		return this.groups;
	}

	public void setGroups(String groups)
	{
		this.groups = groups;
	}

	public String getSince()
	{
		return this.since;
	}

	public void setSince(String since)
	{
		this.since = since;
	}
}
