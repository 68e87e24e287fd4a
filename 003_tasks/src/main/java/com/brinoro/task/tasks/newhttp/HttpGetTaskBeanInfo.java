/*
 * Gives HttpGetTask its description texts; with no getPropertyDescriptors override, its parameter
 * list comes unchanged from HttpTaskBeanInfo.
 */
package com.brinoro.task.tasks.newhttp;

import java.beans.BeanDescriptor;

/**
 * BeanInfo for http get task
 */
public class HttpGetTaskBeanInfo extends HttpTaskBeanInfo {
  private final static Class beanClass = HttpGetTask.class;

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP GET task");
    bd.setValue("classInfo", "This task is used to send HTTP GET requests to a \n" + "HTTP server.\n\n" + "To set proxy, verbose flag and other common parameters\n"
      + "use the HttpInitTask before this task");
    return bd;
  }
}
