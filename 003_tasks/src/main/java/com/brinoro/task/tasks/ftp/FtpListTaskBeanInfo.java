/*
 * Supplies JavaBeans metadata for FtpListTask, which takes no parameters, plus a bean descriptor
 * describing a listing of the current remote directory.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class FtpListTaskBeanInfo extends TaskBeanInfo {
  private static final Class beanClass = FtpListTask.class;


  public PropertyDescriptor[] getPropertyDescriptors() {
    // No parameters are added, because the listing always uses the session's current directory.
    return getBeanProperties();
  }


  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "List content of current remote directory");
    bd.setValue("classInfo",
                "This task is used to list content of current FTP remote\n" +
                "directory.\n");
    return bd;
  }

}
