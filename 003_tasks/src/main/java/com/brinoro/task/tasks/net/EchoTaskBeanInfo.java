/*
 * Declares EchoTask's configurable properties. addNetBeanProperties from NetTaskBeanInfo registers
 * the shared host and useUDP parameters, echoLine is then added with its default, and
 * getBeanProperties returns the collected descriptors. getBeanDescriptor supplies the description
 * and classInfo text naming the Echo protocol of RFC 862.
 */
package com.brinoro.task.tasks.net;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * This is a TaskBeanInfo implementation class for the
 * <code>EchoTask</code> task.
 */

public class EchoTaskBeanInfo extends NetTaskBeanInfo
{
    private static final Class beanClass = EchoTask.class;


    public PropertyDescriptor[] getPropertyDescriptors()
    {
        addNetBeanProperties(beanClass);

        addTaskParameter(beanClass, "echoLine",
                         "Echo Line",
                         "Line to echo",
                         "Hello Mom!");

        return getBeanProperties();
    }


    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Send and receive ECHO request (RFC 862)");

        bd.setValue("classInfo",
                    "This task sends and receceives an echo request using\n" +
                    "the Echo protocol (RFC 862) to the specified host\n" +
                    "The TCP (default) or UDP protocol can be used.");
        return bd;
    }
}
