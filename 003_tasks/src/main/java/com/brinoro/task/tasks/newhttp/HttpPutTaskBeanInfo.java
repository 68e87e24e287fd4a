/*
 * Describes the string-body PUT task to the task framework: URL, content type, content and
 * accepted response codes, plus a descriptor with a short description and usage text.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpPutTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass = HttpPutTask.class;

  /**
   * Return the properties
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "URL", "URL",
                     "URL to requested resource",
                     "http://www.somewhere.com");
    // Takes its default from HttpPostContentTask because HttpPutTask inherits that constant and
    // falls back to it for a blank type.
    addTaskParameter(beanClass, "ContentType", "Content Type",
                     "Content Type",
                     HttpPostContentTask.DEFAULT_CONTENT_TYPE);
    // The StringBuffer default matches the inherited getContent/setContent, which copy between
    // StringBuffer and the String field.
    addTaskParameter(beanClass, "Content", "Content",
                     "Content to put on server",
                     new StringBuffer());
    addTaskParameter(beanClass, "ResponseCode", "Response Code",
                     "Comma separated list of valid result codes. Empty value means accept all"
                     + "response codes < 400",
                     "");
    return getBeanProperties();
  }

  /**
   * Return the description
   */
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP PUT task");
    bd.setValue("classInfo",
                "This task is used to send HTTP PUT requests to a \n"
                + "HTTP server.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }

}
