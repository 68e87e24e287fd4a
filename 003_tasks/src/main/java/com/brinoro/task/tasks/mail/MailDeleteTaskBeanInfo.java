/*
 * Supplies the bean metadata for MailDeleteTask: the folder, the message number and the expunge
 * flag, with descriptor text requiring a preceding MailConnectTask.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for MailDeleteTask
 */
public class MailDeleteTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = MailDeleteTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass,
			"mbox", "Mail Box", "Mail Box", "INBOX");
		// The task unboxes this value in setMsgNumber, so it needs a non-null Integer. The default
		// -1 is passed on unchanged to deleteMail.
		addTaskParameter(beanClass,
			"msgNumber", "Message Number", "Message number of the message to be deleted", new Integer(-1));
		// This is off by default, so the message is only flagged as deleted, as the classInfo text
		// says.
		addTaskParameter(beanClass,
			"expunge", "Expunge", "Expunge (permanently remove) messages marked DELETED.", new Boolean(false));
		
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Delete mail message");
		bd.setValue("classInfo",
			"This task is used to delete (set delete flag) a specified mail.\n\n" +
			"Must be preceded by MailConnectTask in a task sequence.");
		return bd;
	}

}
