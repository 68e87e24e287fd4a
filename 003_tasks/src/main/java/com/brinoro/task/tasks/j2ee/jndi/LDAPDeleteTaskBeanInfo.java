/*
 * Registers the delete task's single dn property with an empty default. It also supplies help text
 * saying a connect task must run first.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPDeleteTaskBeanInfo extends TaskBeanInfo
{
  final private static Class beanClass = LDAPDeleteTask.class;  
 
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // With the empty default no entry is named; the task trims the value and passes it to ArgCheck
    // before deleting.
    super.addTaskParameter(beanClass, "dn", "DN", "Distinguished Name of entry to delete", "");
    return super.getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor()
  {
     BeanDescriptor bd = new BeanDescriptor(beanClass);
     bd.setValue("description", "Deletes an entry from a directory.");
     bd.setValue("classInfo", 
       "This task deletes an entry from a directory.\n\n"+ 
       "LDAPConnectTask must be used to create LDAP context\n"+ 
       "before this task is used.");  
     return bd;
  }  
}
