/*
 * Gives the plain POST task its description and help text; property descriptors are inherited
 * unchanged from HttpTaskBeanInfo.
 */
package com.brinoro.task.tasks.newhttp;

import java.beans.BeanDescriptor;

public class HttpPostTaskBeanInfo extends HttpTaskBeanInfo {
  /**
   * HttpPostFileTaskBeanInfo extends this class but replaces both bean methods.
   */
  private final static Class beanClass = HttpPostTask.class;

  /**
   * Return the description
   */
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP POST task");
    bd.setValue("classInfo",
                "This task is used to send HTTP POST requests to a \n"
                + "HTTP server.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }
}
