/*
 * Describes the file PUT task with three parameters and a descriptor whose help text says the body
 * is read from a file.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpPutFileTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass = HttpPutFileTask.class;

  /**
   * Return the properties
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "URL", "URL",
                     "URL to requested resource",
                     "http://www.somewhere.com");
    // Lowercase path matches getPath/setPath; the task reads this whole file while building each
    // request and throws FileNotFoundException when it cannot be opened, which includes the empty
    // default.
    addTaskParameter(beanClass, "path", "File Path",
                     "Path to file with content to put on server",
                     "");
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
    bd.setValue("description", "HTTP PUT file task");
    bd.setValue("classInfo",
                "This task is used to send HTTP PUT requests to a \n"
                + "HTTP server. Content is read from a file.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }

}
