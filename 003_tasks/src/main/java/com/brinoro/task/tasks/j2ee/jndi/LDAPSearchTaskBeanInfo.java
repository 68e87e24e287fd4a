/*
 * Supplies the bean metadata for LDAPSearchTask: seven parameters with their labels, help texts
 * and defaults go to the inherited addTaskParameter, and getBeanDescriptor returns a new
 * descriptor with a short description and help text.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPSearchTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = LDAPSearchTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {

		addTaskParameter(beanClass, "countLimit", "Max Results",
						 "Maximum number of results (use 0 for unlimited)",
						 new Integer(0));
		// The default 'sub' is one of the three strings execute accepts; any other entry makes
		// execute throw IllegalArgumentException.
		addTaskParameter(beanClass, "searchScope", "Scope",
						 "Search scope - one of 'base', 'one' or 'sub'",
						 "sub");
		addTaskParameter(beanClass, "searchBase", "Search Base",
						 "Search Base DN, may be blank",
						 "");
		addTaskParameter(beanClass, "derefLinks", "Deref",
						 "Flag indicating if links (aliases) should be dereferenced",
						 Boolean.FALSE);
		addTaskParameter(beanClass, "filter", "Filter",
						 "Filter string, example (sn=Smith)",
						 "");
		// An empty value makes the task pass null attribute names, which asks for all attributes.
		addTaskParameter(beanClass, "attrs", "Attributes",
						 "Name of attributes to read - empty for all",
						 new StringBuffer(""));
		// With the default false and info-level logging, the task only counts the results without
		// formatting them.
		addTaskParameter(beanClass, "saveResult", "Save Result",
						 "Flag indicating if result should be saved for subsequent tasks",
						 Boolean.FALSE);

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Searches an LDAP directory context.");

		StringBuffer classInfo = new StringBuffer();
		classInfo.append("This task performs a search on the named context\n");
		classInfo.append("with the specified search filter.\n");
		classInfo.append("\n");
		classInfo.append("LDAPConnectTask must be used to create LDAP context\n");
		classInfo.append("before this task is used.");
		bd.setValue("classInfo", classInfo.toString());

		return bd;
	}

}
