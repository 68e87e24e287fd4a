package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskExecuteException;

/**
 * Task for listing mail in a mail box (folder). This task must be
 * preceded by a MailConnectTask in a task sequence. This task makes
 * use of the "active" mail connection and is based on the mail connection
 * information stored in the scenario attributes by the MailConnectTask.
 * 
 * This task can search (limit the output to mails matching a specific
 * search expression) if desired.
 */
public final class MailListTask extends MailTask {

	private String mbox;
	private boolean search;
	private String subject;
	private String from;
	private boolean today;
	private boolean or;
	
	@Override
	public void executeMailCmd(MailSession mailSession)
		throws TaskExecuteException
	{
		// When search is off, the subject, from, today and or fields are ignored.
		if(search) {
			// The or flag makes the criteria match on any one condition instead of all of them.
			mailSession.searchMail(mbox, subject, from, today, or);
		}
		else {
			mailSession.listMail(mbox);
		}
	}

	public String getMbox() {
		return mbox;
	}

	public void setMbox(String mbox) {
		this.mbox = mbox;
	}

	public Boolean getSearch() {
		return new Boolean(search);
	}

	/**
	 * Boolean setters unbox, so a null value throws NullPointerException.
	 */
	public void setSearch(Boolean search) {
		this.search = search.booleanValue();
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Boolean getToday() {
		return new Boolean(today);
	}

	public void setToday(Boolean today) {
		this.today = today.booleanValue();
	}

	public Boolean getOr() {
		return new Boolean(or);
	}

	public void setOr(Boolean or) {
		this.or = or.booleanValue();
	}

}
