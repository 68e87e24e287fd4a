/*
 * Declares the user and password settings of the telnet login task, both empty by default, and its
 * description texts.
 */
package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for the TelnetLoginTask
 *
 */
public class TelnetLoginTaskBeanInfo
        extends TaskBeanInfo {

    //~ Static fields/initializers ---------------------------------------------

    private static final Class beanClass = TelnetLoginTask.class;

    //~ Methods ----------------------------------------------------------------

    /**
     * @see java.beans.BeanInfo#getPropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        addTaskParameter(beanClass, "user", "User",
                "User Id", "");
        // The matching TelnetSession.login sends this value without logging it.
        addTaskParameter(beanClass, "password", "Password",
                "User Password", "");

        return getBeanProperties();
    }

    /**
     * @see java.beans.BeanInfo#getBeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        // The suffixes match the markers TelnetSession.login waits for, so 'login:' and 'Login:'
        // both qualify, while prompts ending otherwise time out.
        bd.setValue("description",
                "Login into remote host. This is a convenience task and only works " +
                "if the prompts ends with 'ogin:' and 'assword:'.");

        bd.setValue("classInfo",
                "Login into remote host");

        return bd;
    }
}
