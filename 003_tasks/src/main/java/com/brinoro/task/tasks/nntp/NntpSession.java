/*
 * Wraps an Apache Commons Net NNTPClient for one task sequence. The constructor connects at once,
 * the list methods query new groups or new articles since a yymmdd date, and disconnect or cleanUp
 * logs out and closes the socket. Both list methods share one path: createGroupQuery checks the
 * date and builds the query, a private wrapper runs it and turns IOException into NntpException,
 * and a print method logs the count. Full results reach the TaskResultHandler only when the
 * runtime's log level was LOG_ALL or LOG_DEBUG at construction.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.net.nntp.NNTPClient;
import org.apache.commons.net.nntp.NewGroupsOrNewsQuery;
import org.apache.commons.net.nntp.NewsgroupInfo;

public class NntpSession implements Cleanable
{
	protected static final String id = "NntpSession";
	NNTPClient client;
	private String host;
	private int port;
	private TaskRuntime runtime;
	private TaskResultHandler resultHandler;
	private boolean debug = false;

	public NntpSession(String host, int port, TaskRuntime runtime, TaskResultHandler resultHandler) throws NntpException {
		this.host = host;
		this.port = port;
		this.runtime = runtime;
		this.resultHandler = resultHandler;
		// This is read once, so changing the runtime's log level later does not change whether
		// results are sent.
		this.debug = ((runtime.getLogLevel() == TaskLog.LOG_ALL) || (runtime.getLogLevel() == TaskLog.LOG_DEBUG));
		this.client = new NNTPClient();
		doConnect();
	}

	public void cleanUp(TaskLog log) {
		disconnect();
	}

	/**
	 * Does nothing when not connected. A failed logout is ignored and disconnect still runs in the
	 * finally block, so the socket is closed either way; disconnect errors are swallowed too.
	 */
	public void disconnect() {
		if (isConnected()) {
			try {
				log("Logging out from: {0}...", this.host);
				this.client.logout();
			} catch (IOException e) {
				// ignored, the connection is closed below anyway
			}
			finally
			{
				try {
					this.client.disconnect();
				} catch (IOException localIOException3) {
				}
			}
		}
	}

	public boolean isConnected() {
		return (this.client != null) && (this.client.isConnected());
	}

	public void listNewNewsgroups(String groups, String since)
			throws NntpException
	{
		log("List groups added since: {0}...", since);
		NewGroupsOrNewsQuery query = createGroupQuery(groups, since, false);

		NewsgroupInfo[] list = listNewNewsgroups(query);
		printNewsGroups(list, this.debug);
	}

	public void listNewArticles(String groups, String since) throws NntpException {
		log("List articles added since: {0}...", since);
		NewGroupsOrNewsQuery query = createGroupQuery(groups, since, true);

		String[] list = listNewNews(query);
		printNewsArticles(list, this.debug);
	}

	private void doConnect() throws NntpException {
		log("Connecting to: {0}...", this.host);
		try {
			// -1 lets the client use its default NNTP port; any other value is passed on as it is.
			if (this.port == -1)
				this.client.connect(this.host);
			else
				this.client.connect(this.host, this.port);
		}
		catch (IOException ex)
		{
			throw new NntpException("Can't connect to server: " + 
					this.host + ":" + this.port, ex);
		}
	}

	private NewsgroupInfo[] listNewNewsgroups(NewGroupsOrNewsQuery query)
			throws NntpException {
		try {
			return this.client.listNewNewsgroups(query);
		} catch (IOException ex) {
			throw new NntpException("LIST command failed.", ex);
		}
	}

	private String[] listNewNews(NewGroupsOrNewsQuery query)
			throws NntpException {
		try {
			return this.client.listNewNews(query);
		} catch (IOException ex) {
			throw new NntpException("LIST command failed.", ex);
		}
	}

	private NewGroupsOrNewsQuery createGroupQuery(String groups, String since, boolean articles)
			throws NntpException
	{
		if ((since == null) || (since.length() == 0)) {
			throw new NntpException("Date must be secified.");
		}
		Date date;
		try
		{
			// The date is parsed in the JVM's default time zone, so "001109" becomes midnight
			// local time on 9 November 2000.
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
			date = formatter.parse(since);
		} catch (ParseException ex) {
			throw new NntpException("Can't parse date: " + since, ex);
		}

		// The GMT calendar holds the same instant, and the true flag has the query send the date
		// as GMT. The server therefore sees local midnight converted to GMT.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
		NewGroupsOrNewsQuery query = new NewGroupsOrNewsQuery(cal, true);

		// With no groups, the query carries only the date.
		if ((groups == null) || (groups.length() == 0)) {
			return query;
		}

		// Example: "comp.a, ,comp.b" yields comp.a and comp.b, because blank tokens are skipped
		// after trimming. Article queries add each one as a newsgroup, and group queries add it as
		// a distribution.
		StringTokenizer st = new StringTokenizer(groups, ",");
		while (st.hasMoreTokens())
		{
			String group = st.nextToken().trim();
			if (group.length() > 0)
				if (articles)
					query.addNewsgroup(group);
				else {
					query.addDistribution(group);
				}
		}
		return query;
	}

	private void printNewsGroups(NewsgroupInfo[] list, boolean debug) {
		log("No of news groups found: {0}", new Integer(list.length));
		// The count is always logged; the list goes to the result handler only in debug mode and
		// only when it is not empty.
		if ((!debug) || (list.length == 0)) {
			return;
		}
		StringBuffer buf = new StringBuffer("News groups found:\n");
		for (int i = 0; i < list.length; i++) {
			buf.append("  ");
			buf.append(list[i].getNewsgroup());
			buf.append('\n');
		}
		this.resultHandler.setStringData(buf);
	}

	private void printNewsArticles(String[] list, boolean debug) {
		log("No of articles found: {0}", new Integer(list.length));
		if ((!debug) || (list.length == 0)) {
			return;
		}
		StringBuffer buf = new StringBuffer("News articles found:\n");
		for (int i = 0; i < list.length; i++) {
			buf.append("  ");
			buf.append(list[i]);
			buf.append('\n');
		}
		this.resultHandler.setStringData(buf);
	}

	/**
	 * Every session message is logged at LOG_INFO, with the one argument filling {0}.
	 */
	private void log(String msg, Object o) {
		this.runtime.log(TaskLog.LOG_INFO, msg, o);
	}
}
