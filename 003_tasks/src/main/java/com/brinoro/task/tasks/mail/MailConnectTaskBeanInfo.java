/*
 * Supplies the bean metadata for MailConnectTask. This covers the SMTP host, port and
 * authentication switch used for sending, and the store protocol, host, port and credentials used
 * for reading, each with a default. The descriptor text says these values are kept as sequence
 * attributes for the other mail tasks.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class MailConnectTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = MailConnectTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {

		addTaskParameter(beanClass,
			"smtpHost", "SMTP Host", "SMTP Mail Host (used to send mail)", "mailhost");
		// 25 is the standard SMTP port.
		addTaskParameter(beanClass,
			"smtpPort", "SMTP Port", "SMTP Mail Port (used to send mail)", new Integer(25));
		// This is off by default, so no SMTP login is requested unless it is enabled.
		addTaskParameter(beanClass,
			"smtpAuth", "SMTP Authentication", "Enable if server requires SMTP Authentication", new Boolean(false));
		// The description allows imap or pop3, and the default is imap.
		addTaskParameter(beanClass,
			"mailStoreProtocol", "Mail Protocol", "Mail Storage Protocol (imap or pop3)", "imap");
		addTaskParameter(beanClass,
			"mailHost", "Mail Host", "Mail Host", "mailhost");
		// Per its description, -1 stands for the chosen protocol's default port rather than a real
		// port number.
		addTaskParameter(beanClass,
			"mailPort", "Mail Port", "Mail Port (use -1 for protocol default)", new Integer(-1));
		// The user and the password both default to empty strings.
		addTaskParameter(beanClass,
			"mailUser", "Mail User", "Mail User Id", "");
		addTaskParameter(beanClass,
			"mailPassword", "Mail Password", "Mail User Password", "");

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Initiate Mail connection");
		bd.setValue("classInfo",
					"This task initiates a Mail connection. The protocol \n" +
					"is IMAP by default, but POP may also be used. To send\n"+
					"mails SMTP is used.\n\n" +
					"The specified mail host, protocol, user information etc.\n" +
					"is stored as task sequence attributes and is used by\n" +
					"other mail tasks in the same sequence.");
		return bd;
	}
}
