/*
 * Supplies the JavaBeans metadata for HttpGetAndWaitTask: the waiting parameters with their
 * labels, help text and defaults, added after those HttpTaskBeanInfo registers, plus the task's
 * description texts.
 */
package com.brinoro.task.tasks.newhttp;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for get and wait task
 */
public class HttpGetAndWaitTaskBeanInfo extends HttpTaskBeanInfo {
  private final static Class beanClass = HttpGetAndWaitTask.class;
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Called for its side effect of registering the inherited HTTP parameters first. Its result is
    // dropped, and the combined list is read back through getBeanProperties after the additions
    // below.
    super.getPropertyDescriptors();
    addTaskParameter(beanClass, "waitResponseCode", "Wait for Response Code", "Comma separated list result codes. Empty value means accept all"
      + "response codes < 400", "");
    addTaskParameter(beanClass, "verifyString", "Wait for String", "Expected string in response. If specified, string must be fond in returned content", "");
    addTaskParameter(beanClass, "errorString", "Failed String", "String in response indicating failure. If specified,  and string found in returned content, task is considered as failed", "");
    addTaskParameter(beanClass, "UseRegExp", "Use Reg.Exp", "Enable to allow for regular expressions", Boolean.FALSE);
    // The defaults 1000 and 10 here match the field initialisers in HttpGetAndWaitTask; keep the
    // two in step.
    addTaskParameter(beanClass, "sleepTime", "Sleep Time", "Time in milliseconds to sleep between requests", Integer.valueOf(1000));
    addTaskParameter(beanClass, "maxRequests", "Max no of Requests", "Maximum number of requests", Integer.valueOf(10));
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    // The short label goes under "description" and the longer help text under "classInfo".
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP GET and wait task");
    bd.setValue("classInfo", "This task is used to send HTTP GET requests to a \n" + "HTTP server waiting for a specific response.\n\n"
      + "A HTTP GET request will be executed, until the specified\n"
      + "response code/codes or string in content" + "is found. This will\n"
      + "continue until the specified maximum requests is executed\n"
      + "or exepeced string or response code is retured.\n\n"
      + "To set proxy, verbose flag and other common parameters\n"
      + "use the HttpInitTask before this task");
    return bd;
  }
}
