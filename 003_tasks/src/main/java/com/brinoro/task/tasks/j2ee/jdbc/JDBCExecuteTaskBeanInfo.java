/*
 * Describes the execute task to JavaBeans introspection through one SqlStmt property and a class
 * description. getPropertyDescriptors builds and registers that property, then returns the
 * inherited collection. getBeanDescriptor builds a fresh descriptor with a summary and longer
 * text. That text says the row count is written as the result and that CONNECTION must already
 * exist.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class JDBCExecuteTaskBeanInfo extends TaskBeanInfo {

   private static final Class beanClass = JDBCExecuteTask.class; 

    
   public java.beans.PropertyDescriptor[] getPropertyDescriptors(){
      try {

         // This requires getSqlStmt and setSqlStmt on the execute task, which take a StringBuffer.
         PropertyDescriptor prop
            = new PropertyDescriptor("SqlStmt", beanClass);
         prop.setDisplayName("SQL Statement");
         prop.setShortDescription("The SQL statement");
         // The default is a StringBuffer, not a String, to match the property's type.
         prop.setValue("defaultValue",
                       new StringBuffer("insert into "));
         addBeanProperty(prop);
         
         return getBeanProperties();
         
      } catch (IntrospectionException exc) {
         // A missing accessor surfaces as a TaskParameterException holding only the introspection
         // message.
         throw(new TaskParameterException(exc.toString()));
      }
   }

   public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(beanClass);
      
      bd.setValue("description",
                  "Executes the specified SQL statement");
      bd.setValue("classInfo",
                  "Executes the specified SQL statement\n"
                  + "\n"
                  + "The number of rows updated (row count) is written as result.\n"
                  + "This result may be used by subsequent extract tasks.\n"
                  + "\n"
                  + "\n"
                  + "The following task sequence attribute is used:\n"
                  + "   CONNECTION - is fetched and used when executing\n"
                  + "                the query.");
      return bd;
   }

}
