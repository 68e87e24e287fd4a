/*
 * Bean info for the disconnect task, which has no settings: only the descriptor texts are defined.
 */
package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for the TelnetDisconnectTask
 *
 */
public class TelnetDisconnectTaskBeanInfo
        extends TaskBeanInfo {

    //~ Static fields/initializers ---------------------------------------------

    private static final Class beanClass = TelnetDisconnectTask.class;

    //~ Methods ----------------------------------------------------------------

    /**
     * @see java.beans.BeanInfo#getPropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // No addTaskParameter calls here, so only what the TaskBeanInfo base already holds is
        // returned.
        return getBeanProperties();
    }

    /**
     * @see java.beans.BeanInfo#getBeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Disconnect from TELNET server");

        bd.setValue("classInfo",
                "Disconnect from TELNET server.\n\n");

        return bd;
    }
}
