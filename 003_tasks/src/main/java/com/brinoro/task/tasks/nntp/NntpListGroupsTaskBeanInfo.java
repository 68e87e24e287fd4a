/*
 * JavaBeans metadata for NntpListGroupsTask: it registers the since parameter, a yymmdd date that
 * defaults to 001109, and gives the task's description texts.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class NntpListGroupsTaskBeanInfo extends TaskBeanInfo
{
	private static final Class beanClass = NntpListGroupsTask.class;

	/**
	 * Each call registers the parameter through TaskBeanInfo, then returns the properties that the
	 * base class has collected.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		addTaskParameter(beanClass, "since", "New Groups Since", "Date since which new groups has arrived (yymmdd)", "001109");
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "List new News Groups");
		bd.setValue("classInfo", "This task is used list to new groups arrived since\nspecified date.\n\nMust be preceded by NntpConnectTask in a task sequence.");
		return bd;
	}
}
