/*
 * Lists articles posted since a date in the given groups, using the session that NntpConnectTask
 * left in the runtime attribute "NntpSession". The groups value is a comma-separated list held in
 * a StringBuffer. Execute turns it into a String and wraps any NntpException in
 * TaskExecuteException.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class NntpListArticlesTask
		implements Task
{
	private StringBuffer groups;
	private String since;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
		NntpSession nntpSession = (NntpSession)runtime.getAttribute("NntpSession");
		if (nntpSession == null) {
			throw new TaskExecuteException("No NNTP session defined!");
		}
		try {
			nntpSession.listNewArticles(this.groups.toString(), this.since);
		} catch (NntpException ex) {
			throw new TaskExecuteException(ex);
		}
	}

	public StringBuffer getGroups()
	{
		return this.groups;
	}

	public void setGroups(StringBuffer groups)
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
