/*
 * Supplies JavaBeans metadata for FtpDisconnectTask, which takes no parameters, plus a bean
 * descriptor describing logout.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class FtpDisconnectTaskBeanInfo extends TaskBeanInfo {
  private static final Class beanClass = FtpDisconnectTask.class;


  public PropertyDescriptor[] getPropertyDescriptors() {
    // Nothing is added before the collected properties are returned, because the task has no
    // settings.
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Disconnect from FTP server");
    bd.setValue("classInfo",
                "Disconnect and logout from FTP server.\n\n");
    return bd;
  }

}
