/*
 * Registers the four editable parameters of HttpTask (URL, request parameters, expected response
 * codes and variables to extract) with display names, descriptions and defaults, then returns the
 * collected descriptors.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.PropertyDescriptor;

public class HttpTaskBeanInfo extends TaskBeanInfo {
  /**
   * Each parameter name below matches a getter/setter pair on HttpTask, for example "URL" with
   * getURL and setURL.
   */
  private static final Class beanClass = HttpTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {

    addTaskParameter(beanClass, "URL", "URL", "URL to requested resource", "http://www.somewhere.com");

    addTaskParameter(beanClass, "RequestParameters", "HTTP Parameters", "HTTP Request Parameters where Key is name of parameter and Value is value of parameter", new KeyValueVector());

    addTaskParameter(beanClass, "ResponseCode", "Response Code", "Comma separated list of valid result codes. Empty value means accept all" + "response codes < 400", "");

    addTaskParameter(beanClass, "ExtractVariables", "Extract Variables", "Comma separated list of variables to extract from content.", "");

    return getBeanProperties();
  }

}
