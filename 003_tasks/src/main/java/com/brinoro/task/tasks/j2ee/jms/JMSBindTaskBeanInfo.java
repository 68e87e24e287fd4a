/*
 * Describes JMSBindTask to the task framework through the standard java.beans BeanInfo hooks.
 * getPropertyDescriptors builds one PropertyDescriptor for each of its six properties, gives each
 * a display name, a short description and a "defaultValue" entry, passes it to addBeanProperty and
 * returns getBeanProperties(). getBeanDescriptor adds a one-line description and a longer
 * classInfo text naming the runtime attributes the bind step sets.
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
public class JMSBindTaskBeanInfo extends TaskBeanInfo {
	
  /**
   * Every descriptor below is resolved against this class, so each property needs matching
   * accessors on JMSBindTask.
   */
  static private final Class beanClass = JMSBindTask.class;
  
  //Override method from SimpleBeanInfo
  public PropertyDescriptor[] getPropertyDescriptors() {
  	try {

      // The constructor looks for accessors named from the property name, so "Host" needs getHost
      // and setHost; renaming either in JMSBindTask makes this throw IntrospectionException.
      PropertyDescriptor pd = new PropertyDescriptor("Host", beanClass);
      pd.setDisplayName("Host");
      pd.setShortDescription("Host to bind to");
      pd.setValue("defaultValue", new String("localhost"));
      addBeanProperty(pd);
      
      pd = new PropertyDescriptor("Port", beanClass);
      pd.setDisplayName("Port");
      pd.setShortDescription("Port to bind to");
      // An Integer default matches the Integer type taken by setPort and returned by getPort.
      pd.setValue("defaultValue", new Integer("1856"));
      addBeanProperty(pd);
      
      pd = new PropertyDescriptor("ICFPath", beanClass);
      pd.setDisplayName("ICF Path");
      pd.setShortDescription("The InitialConnectionFactory path");
      pd.setValue("defaultValue", new String("fiorano.jms.runtime.naming.FioranoInitialContextFactory"));
      addBeanProperty(pd);

      pd = new PropertyDescriptor("ProviderURL", beanClass);
      pd.setDisplayName("ProviderURL");
      pd.setShortDescription("Used to set possible URL from provider, can be empty (null)");
      // An empty default is what JMSBindTask treats as no provider URL: it then leaves
      // PROVIDER_URL out of the naming environment.
      pd.setValue("defaultValue", new String(""));
      addBeanProperty(pd);

      pd = new PropertyDescriptor("TCF", beanClass);
      pd.setDisplayName("TCF Name");
      pd.setShortDescription("The TopicConnectionFactory to lookup");
      pd.setValue("defaultValue", new String("primaryTCF"));
      addBeanProperty(pd);

      pd = new PropertyDescriptor("TopicName", beanClass);
      pd.setDisplayName("Topic Name");
      pd.setShortDescription("The Topic to lookup");
      pd.setValue("defaultValue", new String("primaryTopic"));
      addBeanProperty(pd);
      
      return getBeanProperties();

    } catch (IntrospectionException ex) {
      // IntrospectionException is checked and this method declares no throws clause, so it is
      // rethrown as TaskParameterException, which keeps only its toString text and not the cause.
      throw new TaskParameterException(ex.toString());
    }
  }

  //Override method from SimpleBeanInfo
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);

    String classInfo = 
    "This class binds a connection to a specified JMS-server." + 
    "\nThe class must always be specified in a scenario before " + 
    "\nany Publish or Unbind can be executed." + 
    "\n\n\n" + 
    "\nThe following scenario attributes use method set:" + 
    "\n   TopicConnection - Creates and binds a TopicConnection " +
    "\n                to the specified JMS-server." +
    "\n   Topic - Creates and binds a Topic to the " +
    "\n                specified JMS-server. "  +
    "\n   TopicSession - Creates and binds a TopicSession to the "+
    "\n                TopicConnection that was created."+ 
    "\n   ICFPath - Information about what InitialContext for the " + 
    "\n                JMS-server that is currently being used."; 

    bd.setValue("description", "Bind to a specified JMS server");
    bd.setValue("classInfo", classInfo);//a parameter which is not explicitly in the parameter list
    
    return bd;
  }
}
