/*
 * Supplies the bean metadata for MailSendTask: the sender, recipients, subject, MIME content type,
 * message body and up to three file attachments, each with a default. The descriptor text requires
 * a preceding MailConnectTask.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class MailSendTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = MailSendTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass,
			"from", "From", "Send mail from", "from@some,where.com");
		addTaskParameter(beanClass,
			"to", "To", "Send mail to", "to@some.where.com");
		// Cc defaults to an empty string, so no carbon copy address is given unless one is
		// entered.
		addTaskParameter(beanClass,
			"cc", "Cc", "Send \"Carbon Copy\" to", "");
		addTaskParameter(beanClass,
			"subject", "Subject", "Mail Subject", "");
		// text/plain is the default MIME type under which msgText is described.
		addTaskParameter(beanClass,
			"contentType", "Content Type", "MIME Content type of message text", "text/plain");
		addTaskParameter(beanClass,
			"msgText", "Msg Text", "Message to be sent", "Hello from BrinoRo!");
		// There are exactly three attachment slots, each holding one file path and defaulting to
		// an empty string.
		addTaskParameter(beanClass,
			"path1", "File Path 1", "Mime attachment (path to file)", "");
		addTaskParameter(beanClass,
			"path2", "File Path 2", "Mime attachment (path to file)", "");
		addTaskParameter(beanClass,
			"path3", "File Path 3", "Mime attachment (path to file)", "");

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Send mail using SMTP");
		bd.setValue("classInfo",
					"This task is used to send a a mail, using SMTP.\n\n" +
					"Must be preceded by MailConnectTask in a task sequence.");
		return bd;
	}

}
