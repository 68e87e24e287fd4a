package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskExecuteException;

/**
 * Task for deleting a specified mail.
 *
 * Must be preceded by MailConnectTask in the TaskSequence
 */
public final class MailDeleteTask extends MailTask {

	private String mbox;
	private int msgNumber;
	private boolean expunge;

	@Override
	public void executeMailCmd(MailSession mailSession)
		throws TaskExecuteException
	{
		// Without expunge the message is only flagged as deleted on IMAP; POP3 always removes it.
		mailSession.deleteMail(mbox, msgNumber, expunge);
	}

	public String getMbox() {
		return mbox;
	}

	public void setMbox(String mbox) {
		this.mbox = mbox;
	}

	public Integer getMsgNumber() {
		return new Integer(msgNumber);
	}

	/**
	 * A null argument throws NullPointerException on unboxing; values are stored as primitives.
	 */
	public void setMsgNumber(Integer msgNumber) {
		this.msgNumber = msgNumber.intValue();
	}

	public Boolean getExpunge() {
		return new Boolean(expunge);
	}

	public void setExpunge(Boolean expunge) {
		this.expunge = expunge.booleanValue();
	}

}
