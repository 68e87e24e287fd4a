/*
 * JavaBeans metadata for NntpListArticlesTask: it registers the groups and since parameters with
 * labels, help text and defaults, and gives the task's description texts.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class NntpListArticlesTaskBeanInfo extends TaskBeanInfo
{
	private static final Class beanClass = NntpListArticlesTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "groups", "News Groups", "News Groups (comma separated)", 
				new StringBuffer("comp.lang.java.*"));
		// since must be a yymmdd date; NntpSession parses the default 001109 as 9 November 2000.
		addTaskParameter(beanClass, "since", "New Articles Since", "Date since which new articles have arrived (yymmdd)", "001109");
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "List new News articles");
		bd.setValue("classInfo", "This task is used to list articles arrived since specified date for specified groups.\n\nMust be preceded by NntpConnectTask in a task sequence.");
		return bd;
	}
}
