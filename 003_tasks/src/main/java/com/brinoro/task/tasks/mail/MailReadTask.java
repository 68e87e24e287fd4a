package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskExecuteException;

/**
 * Task to read (write to standard out...) a mail message.
 *
 * Must be preceded by MailConnectTask in a task sequence.
 */
public final class MailReadTask extends MailTask {

	private String mbox;
	private int msgNumber;

	@Override
	public void executeMailCmd(MailSession mailSession)
		throws TaskExecuteException
	{
		// The message number is passed as is; the session decides what -1 means.
		mailSession.readMail(mbox, msgNumber);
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
	 * A null argument throws NullPointerException on unboxing.
	 */
	public void setMsgNumber(Integer msgNumber) {
		this.msgNumber = msgNumber.intValue();
	}

}
