/*
 * Registers the add task's LDIF and replace properties with their defaults. It also supplies help
 * text explaining the LDIF layout and that a connect task must run first.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPAddTaskBeanInfo extends TaskBeanInfo
{
  final private static Class beanClass = LDAPAddTask.class;
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // The default is a StringBuffer to match the task's StringBuffer getter and setter, prefilled
    // with the 'dn: ' prefix that the first line needs.
    super.addTaskParameter(beanClass, "ldif", "LDIF", "Entry to add in Lightweight Directory Interchange Format", new StringBuffer("dn: "));
    // Boolean.FALSE matches the Boolean accessors, so entries are bound rather than rebound unless
    // the user turns replace on.
    super.addTaskParameter(beanClass, "replace", "Replace", "Flag indicating if entry should replace existing", Boolean.FALSE);

    return super.getBeanProperties();
  }
  
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Adds a record to the directory.");
    bd.setValue("classInfo", 
      "This task adds an entry specified in LDIF format.\n"+
      "An LDIF contains the distinguished name on the first line\n"+
      "and a list of attribute names and values on subsequent lines.\n"+
      "Example\n"+
      "dn: uid=jdoe,ou=users,ou=system\n"+
      "objectClass: organizationalPerson\n"+
      "sn: Doe\n"+
      "cn: John Doe\n\n"+
      "LDAPConnectTask must be used to create LDAP context\n"+
      "before this task is used."); 
    return bd;
  }  
}
