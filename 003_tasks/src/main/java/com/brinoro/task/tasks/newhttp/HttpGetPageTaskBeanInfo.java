/*
 * Supplies the JavaBeans metadata for HttpGetPageTask: URL, request parameters, accepted response
 * codes, thread count and the fail-on-parts switch, each with label, help text and default, plus
 * the task's description texts.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for http get page task
 */
public class HttpGetPageTaskBeanInfo extends TaskBeanInfo {
  private final static Class beanClass = HttpGetPageTask.class;

  /**
   * Extends TaskBeanInfo rather than HttpTaskBeanInfo, so every parameter is declared here, and
   * parameters added to HttpTaskBeanInfo are not inherited.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "URL", "URL", "URL for a page to get and parse", "http://www.somewhere.com");
    addTaskParameter(beanClass, "RequestParameters", "HTTP Parameters", "HTTP Request Parameters where Key is name of parameter and Value is value of parameter", new KeyValueVector());
    addTaskParameter(beanClass, "ResponseCode", "Response Code", "Comma separated list of valid result codes. Empty value means accept all" + "response codes < 400", "");
    // This default of 1 differs from the HttpGetPageTask field value of 0, which applies only when
    // the setter is never called.
    addTaskParameter(beanClass, "numThreads", "Threads", "Number of threads to use", Integer.valueOf(1));
    addTaskParameter(beanClass, "failOnParts", "Fail if any part fails", "Task fails if any part of page fails", Boolean.FALSE);
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP GET Web Page task");
    bd.setValue("classInfo", "This task is used to send HTTP GET requests to a \n" + "HTTP server, parse the returned page and then send GET \n"
      + "requests for each inlined resource (images etc.).\n\n"
      + "To set proxy, verbose flag and other common parameters\n" + "use the HttpInitTask before this task");
    return bd;
  }

}
