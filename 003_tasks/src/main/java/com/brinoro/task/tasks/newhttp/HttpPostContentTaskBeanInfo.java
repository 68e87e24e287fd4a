/*
 * Describes the text/XML POST task to the task framework: five parameters with help texts and
 * defaults, plus a descriptor with a short description and usage text.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpPostContentTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass = HttpPostContentTask.class;

  /**
   * Return the properties
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "URL", "URL",
                     "URL to requested resource",
                     "http://www.somewhere.com");
    // Uses the task's package-visible DEFAULT_CONTENT_TYPE, text/xml; charset=utf-8, so the shown
    // default matches what createHttpMethod falls back to when the property is blank.
    addTaskParameter(beanClass, "ContentType", "Content Type",
                     "Content Type",
                     HttpPostContentTask.DEFAULT_CONTENT_TYPE);
    // Content is a StringBuffer property; the task copies it into a String on set and into a fresh
    // StringBuffer on get.
    addTaskParameter(beanClass, "Content", "Content",
                     "XML Content",
                     new StringBuffer());
    addTaskParameter(beanClass, "ResponseCode", "Response Code",
                     "Comma separated list of valid result codes. Empty value means accept all"
                     + "response codes < 400",
                     "");
    addTaskParameter(beanClass, "ExtractVariables", "Extract Variables",
                     "Comma separated list of variables to extract from content.",
                     "");
    return getBeanProperties();
  }

  /**
   * Return the description
   */
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP POST content request task");
    bd.setValue("classInfo",
                "This task is used to post a HTTP requests with specified \n"
                + "content.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }

}
