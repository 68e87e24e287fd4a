/*
 * Supplies JavaBeans metadata for FtpConnectTask: host, port, user, password and passive-mode
 * parameters, each with a label, a description and an initial value, plus a bean descriptor
 * describing connection and login.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class FtpConnectTaskBeanInfo extends TaskBeanInfo {
  private static final Class beanClass = FtpConnectTask.class;

  public FtpConnectTaskBeanInfo() {
  }


  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "ftpHost", "FTP Host", "FTP Server Host",
                     "ftp.foo.com");
    // 21 is the standard FTP control port; it is boxed as an Integer so it can be passed as an
    // object value.
    addTaskParameter(beanClass, "ftpPort", "FTP Port", "FTP Server Port",
                     new Integer(21));
    // User and password start empty, so they must be filled in before a login can succeed.
    addTaskParameter(beanClass, "ftpUser", "FTP User", "FTP User Id", "");
    addTaskParameter(beanClass, "ftpPassword", "FTP Password",
                     "FTP User Password", "");
	// Passive mode starts switched off.
	addTaskParameter(beanClass, "PassiveLocalMode", "Passive Mode",
             "Enable to use ftp passive mode", Boolean.FALSE);

    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Initiate FTP connection");
    bd.setValue("classInfo",
                "This task initiates a FTP connection and log in\n" +
                "to the specified FTP server.");
    return bd;
  }

}
