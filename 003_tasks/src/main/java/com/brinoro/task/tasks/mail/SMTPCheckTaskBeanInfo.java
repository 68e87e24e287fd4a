/*
 * Describes SMTPCheckTask's configurable properties and display text to the task framework.
 * getPropertyDescriptors registers host and port, each with a label, help text and default,
 * through the inherited addTaskParameter and returns what getBeanProperties collects.
 * getBeanDescriptor supplies the description and classInfo strings.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * This is a TaskBeanInfo implementation class for the SMTPCheckTask task.
 */

public class SMTPCheckTaskBeanInfo extends TaskBeanInfo
{
    private static final Class beanClass = SMTPCheckTask.class;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        addTaskParameter(beanClass, "host", "SMTP Host", "SMTP Mail Host (used to send mail)", "mailhost");
        // The default is boxed to match the Integer-typed getPort/setPort pair on the task.
        addTaskParameter(beanClass, "port", "SMTP Port", "SMTP Mail Port (used to send mail)", new Integer(25));

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        
        bd.setValue("description", "SMTP check");
        
        bd.setValue("classInfo",
                    "This task connects to an SMTP server and performs\n" +
                    "a basic check that the server is functioning properly.");
        return bd;
    }
}
