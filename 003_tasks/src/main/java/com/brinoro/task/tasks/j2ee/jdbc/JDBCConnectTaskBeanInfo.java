/*
 * Describes the JDBC connect task to JavaBeans introspection, giving the task's four connection
 * settings with display names, short descriptions and default values, plus a class description.
 * getPropertyDescriptors registers each descriptor through the inherited addBeanProperty and then
 * returns the inherited getBeanProperties collection. getBeanDescriptor builds a fresh descriptor
 * on each call. The class text says the task stores the open connection in the CONNECTION
 * attribute, which the disconnect, execute and select tasks in this package read.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for the JDBC connect task.
 */
public class JDBCConnectTaskBeanInfo extends TaskBeanInfo {

   /**
    * All descriptors here are bound to this class, so the connect task must expose a get/set pair
    * for each property name used below.
    */
   private static final Class beanClass = JDBCConnectTask.class; 
    
   public JDBCConnectTaskBeanInfo() {
      
   }

   public java.beans.PropertyDescriptor[] getPropertyDescriptors(){
      try {

         // The PropertyDescriptor constructor looks for getDriver and setDriver on the bean class
         // and throws IntrospectionException if either is missing.
         PropertyDescriptor driver
            = new PropertyDescriptor("Driver", beanClass);
         driver.setDisplayName("JDBC Driver");
         driver.setShortDescription("JDBC driver as a class name");
         driver.setValue("defaultValue",
                         new String("oracle.jdbc.driver.OracleDriver"));          
         // Each property is registered in the order built here: driver, URL, userid, then
         // password.
         addBeanProperty(driver);
         
         PropertyDescriptor url
            = new PropertyDescriptor("URL", beanClass);
         url.setDisplayName("Database URL");
         url.setShortDescription("URL to the database");
         url.setValue("defaultValue",
                      new String("jdbc:oracle:oci7:@tcs"));  
         addBeanProperty(url);

         PropertyDescriptor userid
            = new PropertyDescriptor("Userid", beanClass);
         userid.setDisplayName("Userid");
         userid.setShortDescription("Database userid");
         userid.setValue("defaultValue",
                         new String(""));  
         addBeanProperty(userid);

         PropertyDescriptor password
            = new PropertyDescriptor("Password", beanClass);
         password.setDisplayName("Password");
         password.setShortDescription("Password for the user");
         password.setValue("defaultValue",
                           new String(""));  
         addBeanProperty(password);
         
         return getBeanProperties();
         
      } catch (IntrospectionException exc) {
         // The introspection failure is rethrown as a TaskParameterException carrying only its
         // text; the method declares no checked exception, so that type must be unchecked.
         throw(new TaskParameterException(exc.toString()));
      }
   }

   /**
    * A new descriptor is built on every call, so changes a caller makes to one result do not reach
    * the next.
    */
   public java.beans.BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(beanClass);
      
      bd.setValue("description",
                  "Connects to a database using JDBC");
      bd.setValue("classInfo",
                  "This task establish the connection with a database\n"
                + "using the specified JDBC driver.\n"
                + "\n"
                + "\n"
                + "The following scenario attributes are set:\n"
                + "   CONNECTION - is the actual java.jdbc.Connection\n"
                + "                instance and is used by subsequent\n"
                + "                tasks to perform database operations");
      return bd;
   }

}
