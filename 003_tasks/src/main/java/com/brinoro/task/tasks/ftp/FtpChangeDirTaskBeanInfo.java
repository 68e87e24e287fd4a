/*
 * Supplies JavaBeans metadata for FtpChangeDirTask: a single remoteDir parameter and a bean
 * descriptor with a short description and a longer class text.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class FtpChangeDirTaskBeanInfo extends TaskBeanInfo {
  private static final Class beanClass = FtpChangeDirTask.class;


  public PropertyDescriptor[] getPropertyDescriptors() {
    // The property name must match the remoteDir accessors on FtpChangeDirTask; the sample value
    // ".." would move to the parent of the current remote directory.
    addTaskParameter(beanClass, "remoteDir", "Remote Directory",
                     "Remote directory path", "..");
    return getBeanProperties();
  }


  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Change remote directory");
    bd.setValue("classInfo",
                "This task is used to change FTP remote directory.\n");
    return bd;
  }

}
