/*
 * Supplies the bean metadata for MailListTask: the folder, a search switch, subject and sender
 * patterns, a today-only flag and an OR flag, plus descriptor text requiring a preceding
 * MailConnectTask.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for MailListTask
 */
public class MailListTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = MailListTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass,
			"mbox", "Mail Box", "Mail Box", "INBOX");
		// When false, the task calls listMail and ignores subject, from, today and or. When true,
		// it passes all of them to searchMail.
		addTaskParameter(beanClass,
			"search", "Search", "Search for mail as follows", new Boolean(false));
		addTaskParameter(beanClass,
			"subject", "Subject", "Mail Subject pattern", "");
		addTaskParameter(beanClass,
			"from", "From", "Mail from Pattern", "");
		// Every Boolean default here must be non-null, because the task's setters call
		// booleanValue on it.
		addTaskParameter(beanClass,
			"today", "Today", "Todays mail only", new Boolean(false));
		// When true, the search criteria are combined with OR instead of the default AND.
		addTaskParameter(beanClass,
			"or", "OR", "Local OR of the above (default is AND)", new Boolean(false));

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "List mails in mail box");
		bd.setValue("classInfo",
			"This task is used to list mails in a mail box/folder.\n" +
			"Optionally only selected mails are listed by specifying\n" +
			"search criterias.\n\n" +
			"Must be preceded by MailConnectTask in a task sequence.");
		return bd;
	}

}
