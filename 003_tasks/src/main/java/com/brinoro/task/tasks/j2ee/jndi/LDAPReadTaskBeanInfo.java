/*
 * Supplies the bean metadata for LDAPReadTask: the dn and attrs parameters go to the inherited
 * addTaskParameter, and getBeanDescriptor returns a new descriptor with a short description and a
 * classInfo help text.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPReadTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = LDAPReadTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {

		addTaskParameter(beanClass, "dn", "DN",
						 "Distinguished Name to read",
						 "");
		// The empty StringBuffer default matches the task's StringBuffer field. LDAPReadTask turns
		// an empty or blank value into null attribute names, which reads all attributes, and
		// splits any other text on each run of whitespace or newlines.
		addTaskParameter(beanClass, "attrs", "Attributes",
						 "Name of attributes to read - empty for all",
						 new StringBuffer(""));
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Reads specified attributes for a Distinguished Name.");

		StringBuffer classInfo = new StringBuffer();
		classInfo.append("This task performs a read on the specified Distinguished Name.\n");
		classInfo.append("A list of attribute names (separated by white space or newlines)\n");
		classInfo.append("can be used to specify which attributes should be read. Leaving the\n");
		classInfo.append("task parameter Attributes blank will force all attributes to be read.\n");
		classInfo.append("\n");
		classInfo.append("LDAPConnectTask must be used to create LDAP context\n");
		classInfo.append("before this task is used. Read result is stored for\n");
		classInfo.append("subsequent tasks as a string.");
		bd.setValue("classInfo", classInfo.toString());

		return bd;
	}

}
