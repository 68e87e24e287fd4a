/*
 * Supplies the bean metadata for LDAPModifyTask. getPropertyDescriptors passes the single ldif
 * parameter to the inherited addTaskParameter and returns the inherited getBeanProperties result.
 * getBeanDescriptor builds a fresh descriptor that carries a short description and a longer
 * classInfo help text with a worked LDIF example.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPModifyTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = LDAPModifyTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {

		// The default value pre-fills the record with the 'dn: ' prefix that the help text
		// requires on the first line.
		addTaskParameter(beanClass, "ldif", "LDIF",
						 "Entry modification record in 'extended' LDIF format (slapd.replog)",
						 new StringBuffer("dn: "));
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Modifies an entry in the directory.");

		StringBuffer classInfo = new StringBuffer();
		classInfo.append("This task modifies an entry according to 'extended' LDIF format.\n");
		classInfo.append("An extended LDIF contains the distinguished name on the first line\n");
		classInfo.append("The second line can contain 'changetype: modify' but this can be omitted.\n");
		classInfo.append("and a list of modification items on subsequent lines. Each modification\n");
		classInfo.append("item should be separated by a line with a single '-' on it.\n");
		classInfo.append("Example\n");
		classInfo.append("dn: uid=jdoe,ou=users,ou=system\n");
		classInfo.append("changetype: modify\n");
		classInfo.append("add: title\n");
		classInfo.append("title: Sir\n");
		classInfo.append("-\n");
		classInfo.append("replace: cn\n");
		classInfo.append("cn: Jens Doebler\n");
		classInfo.append("-\n");
		classInfo.append("delete: description\n");
		classInfo.append("\n");
		classInfo.append("LDAPConnectTask must be used to create LDAP context\n");
		classInfo.append("before this task is used.");
		// A new descriptor is built on each call, and the help text is joined into one string with
		// embedded newlines.
		bd.setValue("classInfo", classInfo.toString());

		return bd;
	}

}
