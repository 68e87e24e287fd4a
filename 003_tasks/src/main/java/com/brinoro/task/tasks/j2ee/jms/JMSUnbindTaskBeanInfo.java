/*
 * Supplies the BeanInfo for JMSUnbindTask: an empty property list, since the task has no setters,
 * and a descriptor with a description and a classInfo text saying that unbind must follow bind and
 * publish.
 */
package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Description of the Bean
 */
public class JMSUnbindTaskBeanInfo extends TaskBeanInfo {
	  
  static private final Class beanClass = JMSUnbindTask.class;

  //Override method from SimpleBeanInfo
  public PropertyDescriptor[] getPropertyDescriptors() {
      // Returns getBeanProperties() without adding anything, unlike the bind and publish BeanInfo
      // classes.
      return getBeanProperties();
  }

  //Override method from SimpleBeanInfo
  public BeanDescriptor getBeanDescriptor() {
    // A new descriptor is built on every call.
    BeanDescriptor bd = new BeanDescriptor(beanClass);

    String classInfo = 
    "This class unbinds a connection from a specified JMS-server." + 
    "\nThe class must always be specified in a scenario after " + 
    "\nany Bind and Publish have been executed." +
    "\n\n\n" + 
    "\nThe following scenario attributes use method get:" + 
    "\n   TopicSession - Closes the TopicSession on the " + 
    "\n                TopicConnection."+ 
    "\n   TopicConnection - Closes the TopicConnection " + 
    "\n                to the specified JMS-server.\n"; 

    bd.setValue("description", "Unbinds the connection from the JMS-server (closes the session)");
    bd.setValue("classInfo", classInfo);//a parameter which is not explicitly in the parameter list
    return bd;
  }
}
