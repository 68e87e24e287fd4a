/*
 * Supplies the bean metadata for LDAPRenameTask. The oldDN and newDN parameters, both defaulting
 * to an empty string, go to the inherited addTaskParameter, and getBeanDescriptor returns a new
 * descriptor with a short description and a help text stating that the LDAP connect task must run
 * first.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPRenameTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = LDAPRenameTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {

		addTaskParameter(beanClass, "oldDN", "Old DN",
						 "Old Distinguished Name of entry to rename",
						 "");
		addTaskParameter(beanClass, "newDN", "New DN",
						 "New Distinguished Name of entry to rename",
						 "");
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Renames an entry in a directory.");

		StringBuffer classInfo = new StringBuffer();
		classInfo.append("This task renames an entry in a directory.\n\n");
		classInfo.append("LDAPConnectTask must be used to create LDAP context\n");
		classInfo.append("before this task is used.");
		bd.setValue("classInfo", classInfo.toString());

		return bd;
	}

}
