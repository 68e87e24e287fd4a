package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Task that sets up the mail settings (store protocol, hosts, ports and user) as a MailSession
 * stored under MailSession.id in the runtime, where the other mail tasks in the sequence find it.
 * No connection is made here: each mail task connects with these settings when it runs.
 */
public final class MailConnectTask implements Task {

	/**
	 * Ports default to 0 and smtpAuth to false when not set.
	 */
	private String smtpHost;
	private int smtpPort;
	private boolean smtpAuth;
	private String mailStoreProtocol;
	private String mailHost;
	private int mailPort;
	private String mailUser;
	private String mailPassword;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException
	{
		// An unset user or host is printed as "null".
		runtime.log(TaskLog.LOG_INFO, "Mail session for {0}", mailUser + "@" + mailHost);
		// Builds the settings object only; nothing here reaches the network.
		MailSession mailSession = new MailSession(runtime, resultHandler,
			mailStoreProtocol, mailHost, mailPort, smtpHost, smtpPort,
			mailUser, mailPassword, smtpAuth);
		runtime.setAttribute(MailSession.id, mailSession);
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public Integer getSmtpPort() {
		return new Integer(smtpPort);
	}

	/**
	 * Unboxing a null Integer throws NullPointerException, here and in setMailPort.
	 */
	public void setSmtpPort(Integer smtpPort) {
		this.smtpPort = smtpPort.intValue();
	}

	public Boolean getSmtpAuth() {
		return new Boolean(smtpAuth);
	}

	/**
	 * A null Boolean throws NullPointerException on unboxing.
	 */
	public void setSmtpAuth(Boolean smtpAuth) {
		this.smtpAuth = smtpAuth.booleanValue();
	}

	public String getMailStoreProtocol() {
		return mailStoreProtocol;
	}

	public void setMailStoreProtocol(String mailStoreProtocol) {
		this.mailStoreProtocol = mailStoreProtocol;
	}

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public Integer getMailPort() {
		return new Integer(mailPort);
	}

	public void setMailPort(Integer mailPort) {
		this.mailPort = mailPort.intValue();
	}

	public String getMailUser() {
		return mailUser;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}

}
