/*
 * Declares the command and expected exit status parameters of SSHExecTask, together with a
 * descriptor giving its description and class info.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * default beanInfo for SSHExecTask
 */
public class SSHExecTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = SSHExecTask.class;

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        addTaskParameter(beanClass, "cmd",
                "Command",
                "Command to be remotely executed.",
                "");
        // The default -1 turns the check off, because SSHExecTask compares the exit status only
        // when expectedExitStatus >= 0. With -1 or any other negative value, an rc of 1 passes,
        // while with 0 an rc of 1 fails the task.
        addTaskParameter(beanClass, "expectedExitStatus",
                    "Expected Status", "Expected command exit status (-1 to ignore)", -1);
        return getBeanProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Executues a command on a remote host via ssh.\nPlease note that exit status is not implemented on all systems!\n");
        bd.setValue("classInfo", "Executes command on remote node.");
        return bd;
    }
}
