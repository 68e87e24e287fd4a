/*
 * Declares CheckTcpServiceTask's four configurable properties, each with a label, help text and
 * default, through the inherited addTaskParameter, and returns the descriptors that
 * getBeanProperties gathers. getBeanDescriptor adds the short description and the longer classInfo
 * text shown for the task.
 */
package com.brinoro.task.tasks.net;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * This is a TaskBeanInfo implementation class for the
 * <code>CheckTcpServiceTask</code> task.
 */

public class CheckTcpServiceTaskBeanInfo extends TaskBeanInfo
{
    private static final Class beanClass = CheckTcpServiceTask.class;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Connection properties
        
        addTaskParameter(beanClass, "host",
                         "Host",
                         "Server Host or IP Adress",
                         "www.server.example");

        // The boxed default matches the Integer-typed port accessors.
        addTaskParameter(beanClass, "port",
                         "Port",
                         "Server Port",
                         new Integer(80));
        

        // Verify response parameters
        addTaskParameter(beanClass, "ExpectedResponse",
                         "Expected Response",
                         "Expected response line",
                         "");
        
        // The default is in milliseconds; the task passes it to setSoTimeout before it reads the
        // response.
        addTaskParameter(beanClass, "ReadTimeout",
                         "Read Timeout",
                         "Timeout when trying to read response (milliseconds)",
                         new Integer(2000));

        // With the empty default for the expected response, the task only checks that the
        // connection opens and never reads from it.
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        
        bd.setValue("description", "Connect to server to check it's up and running.)");
        
        bd.setValue("classInfo",
                    "This task verifies that a connection can be made to a network\n" +
                    "port and then closes connection.\n\n" +
                    "Optionally, it can look for an expected string of text to be\n" +
                    "returned.\n");
        return bd;
    }
}
