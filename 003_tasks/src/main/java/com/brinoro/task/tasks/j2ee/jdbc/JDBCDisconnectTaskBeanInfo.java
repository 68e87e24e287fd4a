/*
 * Describes the disconnect task to JavaBeans introspection: it lists no properties of its own and
 * gives a description built fresh on each call.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for the JDBC disconnect task.
 */
public class JDBCDisconnectTaskBeanInfo extends TaskBeanInfo {

   private static final Class beanClass = JDBCDisconnectTask.class; 
   
   /**
    * No property is added here, so this returns whatever the inherited collection already holds.
    */
   public java.beans.PropertyDescriptor[] getPropertyDescriptors(){
      return getBeanProperties();
   }
    
   public java.beans.BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(beanClass);
      
      bd.setValue("description",
                  "Disconnects from the database");
      // The text says the attribute is set to null, but the task itself removes the CONNECTION
      // attribute in a finally block.
      bd.setValue("classInfo",
                  "Disconnects from the database.\n"
                + "\n"
                + "\n"
                + "The following scenario attributes are set:\n"
                + "   CONNECTION - is used when closing down the\n"
                + "                connection. This attribute is\n"
                + "                set to null as the last call.");
      return bd;
   }

}
