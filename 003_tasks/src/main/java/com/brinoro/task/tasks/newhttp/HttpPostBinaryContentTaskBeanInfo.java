/*
 * Describes the binary-content POST task to the task framework: getPropertyDescriptors registers
 * five parameters with help texts and defaults, and getBeanDescriptor gives a short description
 * plus help text explaining the \xNN escape format of the content.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpPostBinaryContentTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass = HttpPostBinaryContentTask.class;

  /**
   * Return the properties
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Property names here match the task's accessors, e.g. ContentType pairs with
    // getContentType/setContentType.
    addTaskParameter(beanClass, "URL", "URL",
                     "URL to requested resource",
                     "http://www.somewhere.com");
    // This default is only what is registered here; if the property is left blank the task
    // substitutes its own DEFAULT_CONTENT_TYPE instead.
    addTaskParameter(beanClass, "ContentType", "Content Type",
                     "Content Type",
                     "binary/octet-stream");
    // The default is an empty StringBuffer because the Content accessors take and return
    // StringBuffer, not String.
    addTaskParameter(beanClass, "Content", "Content",
                     "Mix of plain text and hex-encoded binary data (\\xNN)",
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
    // Per this text, \x01Hello World\x02 sends byte 0x01, the eleven bytes of Hello World, then
    // byte 0x02, 13 bytes in all.
    bd.setValue("classInfo",
                "This task is used to post a HTTP requests where the content \n"
                + "is a mix of plain text and hex-encoded binary data.\n"
                + "The hex-encoding uses the format \\xNN where NN is a hexadecimal number.\n"
                + "Example: \\x01Hello World\\x02\n"
                + "Will send the hexadecimal value 1 followed by Hello World as raw bytes and then hex value 2.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }

}
