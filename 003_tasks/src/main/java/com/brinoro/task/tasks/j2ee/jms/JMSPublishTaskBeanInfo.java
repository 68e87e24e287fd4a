/*
 * Supplies the BeanInfo for JMSPublishTask. getPropertyDescriptors declares the single Message
 * property with a display name, a description and a default text, then returns
 * getBeanProperties(). getBeanDescriptor adds a description and a classInfo text stating that a
 * bind must come before publishing and an unbind after it.
 */
package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Description of the Bean
 */
public class JMSPublishTaskBeanInfo extends TaskBeanInfo {
	  
  static private final Class beanClass = JMSPublishTask.class;

  //Override method from SimpleBeanInfo
  public PropertyDescriptor[] getPropertyDescriptors() {
  	try {

      // Resolved to getMessage and setMessage on JMSPublishTask. With this default, the first
      // publish after a bind sends "Test of JMS-server", a space, the stored ICFPath, a space and
      // 1.
      PropertyDescriptor pd = new PropertyDescriptor("Message", beanClass);
      pd.setDisplayName("Message");
      pd.setShortDescription("The message that will be published");
      pd.setValue("defaultValue", new String("Test of JMS-server"));
      addBeanProperty(pd);
      
      return getBeanProperties();

    } catch (IntrospectionException ex) {
      // IntrospectionException is checked and this method declares none, so it becomes a
      // TaskParameterException that carries only its text.
      throw new TaskParameterException(ex.toString());
    }
  }

  //Override method from SimpleBeanInfo
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);

    String classInfo = 
    "This class publishes a message on a specified JMS-server." + 
    "\nThe class must be preceded with a Bind scenario to connect " + 
    "\nto the JMS-server and ended with an Unbind scenario to " + 
    "\ndisconnect from it." +
    "\n\n\n" + 
    "\nThe following scenario attributes use method set:" + 
    "\n   PublishCount - Used to keep track of number of " + 
    "\n                messages published.\n" +
    "\nThe following scenario attributes use method get:" + 
    "\n   TopicConnection - Used to check if a connection is  " + 
    "\n                established to JMS-server." + 
    "\n   Topic - Used to check if a specified topic exists " + 
    "\n                on the JMS-server."+
    "\n   TopicSession - Used in class to be able to create " + 
    "\n                a Publisher."+ 
    "\n   ICFPath - Used in the message to inform about what " + 
    "\n                JMS-server that is currently being used."; 


    bd.setValue("description", "Publishes a message to a JMS-server");
    bd.setValue("classInfo", classInfo);//a parameter which is not explicitly in the parameter list
    
    return bd;
  }
}
