/*
 * Lists the host, port and terminal type settings for the telnet connect task, each with a
 * default, and gives its description texts.
 */
package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 *
 * BeanInfo for the TelnetConnectTask
 *
 */
public class TelnetConnectTaskBeanInfo
        extends TaskBeanInfo {

    //~ Static fields/initializers ---------------------------------------------

    private static final Class beanClass = TelnetConnectTask.class;

    //~ Methods ----------------------------------------------------------------

    /**
     * @see java.beans.BeanInfo#getPropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        addTaskParameter(beanClass, "host", "Host",
                "Telnet Server Host", "telnet.foo.com");

        // -1 matches the case in TelnetSession's connect step that calls connect(host) without a
        // port, so the client's default port is used.
        addTaskParameter(beanClass, "port", "Port",
                "Telnet Server Port (use -1 for protocol default)", new Integer(-1));

        // TelnetSession passes a terminal type to the TelnetClient constructor, which sends it
        // during option negotiation.
        addTaskParameter(beanClass, "termType", "Terminal Type",
                "Set the telnet terminal type option", new String("vt100"));

        return getBeanProperties();
    }

    /**
     * @see java.beans.BeanInfo#getBeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Initiate TELNET connection");

        bd.setValue("classInfo",
                "This task initiates a TELNET connection towards a remote host");

        return bd;
    }
}
