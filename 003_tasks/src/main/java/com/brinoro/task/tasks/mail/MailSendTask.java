/*
 * Sends one mail through the MailSession that the MailTask base class hands to executeMailCmd. Up
 * to three attachment paths are gathered, and the sendMail overload is chosen by whether any path
 * remains. Only the paths are checked here; addresses, subject, content type and text go to the
 * session unchanged, nulls included.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskExecuteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Task for sending a mail over SMTP, with up to three files attached.
 *
 * Must be preceded by MailConnectTask in a task sequence.
 */
public final class MailSendTask extends MailTask {

	private String from;
	private String to;
	private String cc;
	private String subject;
	private String contentType;
	private String msgText;
	private String path1;
	private String path2;
	private String path3;

	@Override
	public void executeMailCmd(MailSession mailSession)
		throws TaskExecuteException
	{
		// Empty paths are skipped; with none left the mail is sent without attachments.
		List<String> paths = new ArrayList<String>();
		// The order path1, path2, path3 is kept: with path1 null, path2 "a.txt" and path3 "b.txt",
		// the array is {"a.txt", "b.txt"}.
		for (String path : new String[] { path1, path2, path3 }) {
			// Only null and "" are skipped; text made only of spaces has a length above zero and
			// is added as a path.
			if (path != null && path.length() > 0)
				paths.add(path);
		}
		// With no paths the overload without attachments is called, rather than the other overload
		// being given an empty array.
		if (paths.isEmpty())
			mailSession.sendMail(to, cc, from, subject, contentType, msgText);
		else
			mailSession.sendMail(to, cc, from, subject, contentType, msgText,
								 paths.toArray(new String[paths.size()]));
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public String getPath1() {
		return path1;
	}

	public void setPath1(String path1) {
		this.path1 = path1;
	}

	public String getPath2() {
		return path2;
	}

	public void setPath2(String path2) {
		this.path2 = path2;
	}

	public String getPath3() {
		return path3;
	}

	public void setPath3(String path3) {
		this.path3 = path3;
	}

}
