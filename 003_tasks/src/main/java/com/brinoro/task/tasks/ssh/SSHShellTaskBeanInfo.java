/*
 * Describes the SSH shell task's four settings and their defaults to the task framework. Each
 * addTaskParameter call registers one property of SSHShellTask, and getBeanProperties returns what
 * has been collected.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 *
 * BeanInfo for the SSHShellTask
 *
 */
public class SSHShellTaskBeanInfo
        extends TaskBeanInfo {

    //~ Static fields/initializers ---------------------------------------------

    private static final Class beanClass = SSHShellTask.class;

    //~ Methods ----------------------------------------------------------------

    /**
     * @see java.beans.BeanInfo#getPropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // An empty buffer default makes SSHShellTask skip the write step.
        addTaskParameter(beanClass, "write", "Write",
                "String to send to the SSH shell.",
                new StringBuffer(""));

        // Defaults to true, unlike the telnet operation task, so shell commands are submitted with
        // a newline unless turned off.
        addTaskParameter(beanClass, "autoNewline", "Auto Newline",
                "Add an automatic newline at the end of 'Write' unless it already ends in newline.",
                Boolean.TRUE);

        // With this empty default, SSHSession.readShell does not wait for a marker and returns
        // only the output available after at most one timed wait.
        addTaskParameter(beanClass, "read", "Read",
                "Read from the SSH shell until this string has been found.", "");

        // 10000 ms; SSHSession applies it to each wait for data, so a slow stream of output can
        // run longer overall.
        addTaskParameter(beanClass, "readTimeout", "Read Timeout",
                "Max number of milliseconds to wait for string to be read.", 10000);

        return getBeanProperties();
    }

    /**
     * @see java.beans.BeanInfo#getBeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        // Text shown to users, stored under the "description" key of the bean descriptor.
        bd.setValue("description",
                "Task to write/read characters to/from an SSH shell. " +
                "If 'write' is specified the specified string is sent to the shell.\nIf 'read' " +
                "is specified, the task will read and wait for a string for a string to come from the shell " +
                "until that happens or read timeout is reached."
        );

        bd.setValue("classInfo",
                "This task is used write/read characters to/from an SSH shell\n");

        return bd;
    }
}
