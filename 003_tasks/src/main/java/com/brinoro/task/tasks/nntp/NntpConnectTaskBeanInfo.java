/*
 * JavaBeans metadata for NntpConnectTask: it registers the host and port parameters with labels,
 * help text and defaults, and gives the task's description texts.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class NntpConnectTaskBeanInfo extends TaskBeanInfo
{
	private static final Class beanClass = NntpConnectTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "nntpHost", "NNTP Host", "NNTP (News) Server Host", "news1.telia.com");
		// The default -1 matches NntpConnectTask's initial port value, and NntpSession then uses
		// the client's default port.
		addTaskParameter(beanClass, "nntpPort", "NNTP Port", "NNTP (News) Server Port (use -1 for protocol default)", 
				new Integer(-1));
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Initiate NNTP connection");
		bd.setValue("classInfo", "This task initiates a News (NNTP) connection.\n\nThe specified NNTP host and port is stored as task\nsequence attributes and is used by other mail tasks\nin the same sequence.");
		return bd;
	}
}
