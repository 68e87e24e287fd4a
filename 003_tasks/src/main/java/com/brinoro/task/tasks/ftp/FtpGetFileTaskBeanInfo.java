/*
 * Supplies JavaBeans metadata for FtpGetFileTask: remote path, local path and a binary-mode flag,
 * plus a bean descriptor describing a download from a remote system to a local file.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class FtpGetFileTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = FtpGetFileTask.class;

    /**
     * Creates a new FtpGetFileTaskBeanInfo object.
     */
    public FtpGetFileTaskBeanInfo() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Both paths start with the same sample value, so a download and an upload left at their
        // defaults name the same file.
        addTaskParameter(beanClass, "remoteFile", "Remote File",
                "Remote file path", "/tmp/foo");
        addTaskParameter(beanClass, "localFile", "Local File",
                "Local file path", "/tmp/foo");
        // A false binary flag makes FtpSession.transferFile use the ASCII file type instead of the
        // binary type.
        addTaskParameter(beanClass, "binary", "Binary Mode",
            "Use binary file transfer mode", new Boolean(false));

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Get remote file using FTP");
        bd.setValue("classInfo",
                "This task is used to transfer a file from a remote\n" +
                "system to a local file.\n");

        return bd;
    }
}
