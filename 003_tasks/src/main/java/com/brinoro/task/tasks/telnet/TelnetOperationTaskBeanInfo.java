/*
 * Declares the write, autoNewline, read and readTimeout settings of TelnetOperationTask with their
 * defaults, plus the description texts used by the task framework.
 */
package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 *
 * BeanInfo for the TelnetOperationTask
 *
 */
public class TelnetOperationTaskBeanInfo
        extends TaskBeanInfo {

    //~ Static fields/initializers ---------------------------------------------

    private static final Class beanClass = TelnetOperationTask.class;

    //~ Methods ----------------------------------------------------------------

    /**
     * @see java.beans.BeanInfo#getPropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // An empty buffer default means nothing is sent unless the user sets text.
        addTaskParameter(beanClass, "write", "Write",
                "String to send to the telnet connection.",
                new StringBuffer(""));

        // Defaults to false, so text is sent exactly as written unless the user enables the
        // trailing newline.
        addTaskParameter(beanClass, "autoNewline", "Auto Newline",
                "Add an automatic newline at the end of 'Write' unless it already ends in newline.",
                Boolean.FALSE);

        // An empty default makes TelnetOperationTask skip reading entirely and set no result data.
        addTaskParameter(beanClass, "read", "Read",
                "Read from the Telnet connection until this string has been found.", "");

        // 10000 ms becomes the socket read timeout for each blocking read while waiting for the
        // marker.
        addTaskParameter(beanClass, "readTimeout", "Read Timeout",
                "Max number of milliseconds to wait for string to be read.", new Integer(10000));


        return getBeanProperties();
    }

    /**
     * @see java.beans.BeanInfo#getBeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        // Stored under the "description" key; it is the text users see for this task.
        bd.setValue("description",
                "Task to write/read characters to/from a remote host. " +
                "If 'write' is specified the specified string is sent to the remote host.\nIf 'read' " +
                "is specified, the task will read and wait for a string for a string to come from the remote host " +
                "until that happens or read timeout is reached."
        );

        bd.setValue("classInfo",
                "This task is used write/read characters to/from a remote host\n");

        return bd;
    }
}
