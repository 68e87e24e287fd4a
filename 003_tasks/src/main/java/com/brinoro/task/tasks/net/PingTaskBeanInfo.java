package com.brinoro.task.tasks.net;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Supplies the editor metadata for PingTask: its two parameters and the help text.
 */
public class PingTaskBeanInfo extends TaskBeanInfo {
	private static final Class beanClass = PingTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "host", "Host",
				"Server Host or IP Adress", "www.google.com");
		addTaskParameter(beanClass, "count", "No of Packages",
				"Number of ICMP packages to send", new Integer(4));
		return getBeanProperties();
	}

	/**
	 * The classInfo text tells users that the reported execution time is the average per ping, not
	 * the total for all pings.
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description",
				"Send ICMP ping packages to server.)");
		bd.setValue("classInfo",
				"This task uses an OS command to send ICMP ECHO_REQUEST datagrams\n"
						+ "packages (\"pings\") to a server.\n\n"
						+ "Note: reported execution time is average time per ping.\n");
		return bd;
	}
}
