/*
 * Describes SSHDisconnectTask, which takes no parameters: getPropertyDescriptors adds no task
 * parameter before returning getBeanProperties.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * default beanInfo for SSHDisconnectTask
 *
 */
public class SSHDisconnectTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = SSHDisconnectTask.class;

    /**
     * No addTaskParameter call is made here, because SSHDisconnectTask has no fields or setters to
     * expose.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Disconnect from SSH server");
        bd.setValue("classInfo", "Disconnect from SSH server.\n\n");
        return bd;
    }
}
