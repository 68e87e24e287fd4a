/*
 * Describes the select task to JavaBeans introspection through three properties and a class
 * description. getPropertyDescriptors builds descriptors for the statement, the verbose flag and
 * the maximum row count, registering each before building the next. It then returns the inherited
 * collection. Each descriptor's default matches its property's type: StringBuffer, Boolean and
 * Integer.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for JDBCSelect task.
 */
public class JDBCSelectTaskBeanInfo extends TaskBeanInfo {
    
    private static final Class beanClass = JDBCSelectTask.class; 

    public JDBCSelectTaskBeanInfo(){
    }

    public java.beans.PropertyDescriptor[] getPropertyDescriptors(){
        try {
            
            PropertyDescriptor prop
                = new PropertyDescriptor("SqlStmt", beanClass);
            prop.setDisplayName("SQL Statement");
            prop.setShortDescription("The SQL statement");
            prop.setValue("defaultValue",
                          new StringBuffer("select * from "));
            addBeanProperty(prop);      

	    // The variable is reused only after the previous descriptor has been registered, so each
	    // descriptor stays a separate object.
	    prop
                = new PropertyDescriptor("IsVerbose", beanClass);
            prop.setDisplayName("Verbose");
            prop.setShortDescription("Specifies if the output of the " +
                                     "select statement shall be printed");
            // This default is true, while the task's own field starts null, which the task treats
            // as false.
            prop.setValue("defaultValue",
                          new Boolean(true));
            addBeanProperty(prop);
            
            // The property name requires getMaxRowCount and setMaxRowCount on the task, both typed
            // Integer.
            prop = new PropertyDescriptor("MaxRowCount", beanClass);
            prop.setDisplayName("Max Row Count");
            prop.setShortDescription("Max number of rows read\n '0' = no " +
                                     "limit, '-1' = Result set is not read " +
                                     "at all.");
            // The task's field starts at -1, so a task built without this setter reads no rows,
            // while this default of 0 reads all rows with no limit.
            prop.setValue("defaultValue", new Integer(0));
            addBeanProperty(prop);    
            
            return getBeanProperties();
            
        } catch (IntrospectionException exc) {
            throw(new TaskParameterException(exc.toString()));
        }
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        
        bd.setValue("description",
                    "Executes the specified SQL statement");
        bd.setValue("classInfo",
                    "Selects columns and rows as specified in the\n" +
		    "select statement or just executes the any SQL statement\n" +
		    "\n" +
		    "If the 'Max Row Count' parameter is > 0 the resulting result set\n" +
		    "is read and the written as a comma separated list as a result.\n" +
		    "This result may be used by subsequent extract tasks.\n" +
		    "\n" +
		    "\n" +
		    "The following scenario attributes are used:\n" +
		    "   CONNECTION - is fetched and used when executing\n" +
		    "                the query.");
        return bd;
    }    
}
