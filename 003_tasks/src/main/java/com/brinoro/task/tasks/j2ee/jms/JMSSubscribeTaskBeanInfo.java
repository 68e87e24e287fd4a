/*
 * Supplies the BeanInfo for JMSSubscribeTask: it declares no configurable properties, and its
 * descriptor carries a short description plus a classInfo text listing the runtime attributes the
 * task reads and sets.
 */
package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Description of the Bean
 */
public class JMSSubscribeTaskBeanInfo extends TaskBeanInfo {
	  
  static private final Class beanClass = JMSSubscribeTask.class;

  //Override method from SimpleBeanInfo
  public PropertyDescriptor[] getPropertyDescriptors() {
      // No descriptors are added first, so this returns only what getBeanProperties already holds;
      // JMSSubscribeTask has no setters to describe.
      return getBeanProperties();
  }

  //Override method from SimpleBeanInfo
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);

    String classInfo = 
    "This class subscribes a message from a topic on a specified JMS-server." + 
    "\n\n\n" + 
    "\nThe following scenario attributes use method set:" + 
    "\n   SubscribeCount - Used to keep track of number of " + 
    "\n                messages subscribed.\n" +
    "\nThe following scenario attributes use method get:" + 
    "\n   TopicConnection - Used to check if a connection is  " + 
    "\n                established to JMS-server." + 
    "\n   Topic - Used to check if a specified topic exists " + 
    "\n                on the JMS-server."+
    "\n   TopicSession - Used in class to be able to create " + 
    "\n                a Subscriber."+ 
    "\n   ICFPath - Used in the message to inform about what " + 
    "\n                JMS-server that is currently being used."; 


    bd.setValue("description", "Subscribes a message from a specified topic");
    bd.setValue("classInfo", classInfo);//a parameter which is not explicitly in the parameter list
    return bd;
  }
}
