/*
 * Describes the SOAP POST task: URL, optional SOAP action, content type, XML content and accepted
 * response codes, plus a descriptor with usage text. Unlike the binary and plain content POST
 * descriptions it registers no ExtractVariables parameter.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpPostSOAPTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass = HttpPostSOAPTask.class;

  /**
   * Return the properties
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "URL", "URL",
                     "URL to requested resource",
                     "http://www.somewhere.com");
    // SOAPAction matches getSOAPAction/setSOAPAction; left empty, the task adds no SOAPAction
    // header, since it sets one only for a non-null, non-empty value.
    addTaskParameter(beanClass, "SOAPAction", "SOAP Action",
                     "SOAP Action (Optional)",
                     "");
    // Shares HttpPostContentTask's default, which the SOAP task inherits as its fallback when the
    // type is blank.
    addTaskParameter(beanClass, "ContentType", "Content Type",
                     "Content Type",
                     HttpPostContentTask.DEFAULT_CONTENT_TYPE);
    addTaskParameter(beanClass, "Content", "Content",
                     "XML Content",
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
    bd.setValue("description", "HTTP POST SOAP request task");
    bd.setValue("classInfo",
                "This task is used to post HTTP SOAP requests to a \n"
                + "SOAP server.\n\n"
                + "SOAP is a lightweight XML based protocol for exchange of \n"
                + "information in a decentralized, distributed environment.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }

}
