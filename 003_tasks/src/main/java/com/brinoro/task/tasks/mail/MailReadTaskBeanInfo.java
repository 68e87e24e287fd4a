/*
 * Supplies the bean metadata for MailReadTask: the folder and the message number, with descriptor
 * text requiring a preceding MailConnectTask.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for MailReadTask
 */
public class MailReadTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = MailReadTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass,
			"mbox", "Mail Box", "Mail Box", "INBOX");
		// Per its description, -1 means read all messages. The task passes the number straight to
		// readMail, so that meaning is handled in MailSession.
		addTaskParameter(beanClass,
			"msgNumber", "Message Number", "Message number (-1 to read all messages)", new Integer(-1));

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Read mail using SMTP");
		bd.setValue("classInfo", 
			"This task is used to read (write to standard output) a\n" +
			"specified mail.\n\n" +
			"Must be preceded by MailConnectTask in a task sequence.");
		return bd;
	}

}
