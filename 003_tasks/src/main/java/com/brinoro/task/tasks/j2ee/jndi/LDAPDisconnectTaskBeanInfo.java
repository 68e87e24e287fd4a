/*
 * Describes the disconnect task, which takes no parameters, and supplies help text saying a
 * connect task must run first.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPDisconnectTaskBeanInfo extends TaskBeanInfo
{
  final private static Class beanClass = LDAPDisconnectTask.class;  
 
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // No addTaskParameter calls come before this, so it returns only what the base class already
    // holds.
    return super.getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Disconnects from the Directory Server");
    bd.setValue("classInfo",
      "Disconnects from the Directory Server.\n\n"+ 
      "LDAPConnectTask must be used to create LDAP context\n"+ 
      "before this task is used.");  
    return bd;
  }  
}
