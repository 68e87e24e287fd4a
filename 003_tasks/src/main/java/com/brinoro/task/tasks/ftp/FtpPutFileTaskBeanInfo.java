/*
 * Supplies JavaBeans metadata for FtpPutFileTask: local path, remote path and a binary-mode flag,
 * plus a bean descriptor describing an upload.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class FtpPutFileTaskBeanInfo extends TaskBeanInfo {
  private static final Class beanClass = FtpPutFileTask.class;


  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "localFile", "Local File",
                     "Local file path", "/tmp/foo");
    addTaskParameter(beanClass, "remoteFile", "Remote File",
                     "Remote file path", "/tmp/foo");
    // With the default false, FtpSession.transferFile sends the file as ASCII.
    addTaskParameter(beanClass, "binary", "Binary Mode",
                     "Use binary file transfer mode", new Boolean(false));

    return getBeanProperties();
  }


  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Put remote file using FTP");

    bd.setValue("classInfo",
                "This task is used to transfer a local file to a remote\n" +
                "system.\n");
    return bd;
  }
}
