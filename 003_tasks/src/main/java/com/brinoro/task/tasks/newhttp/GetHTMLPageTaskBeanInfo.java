/*
 * Publishes JavaBeans metadata for GetHTMLPageTask: three parameters, an empty response-code list,
 * one thread and failOnParts off, plus description and classInfo text. Each addTaskParameter call
 * gives the property name, a display label, help text and a default, and getBeanProperties returns
 * what was added.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class GetHTMLPageTaskBeanInfo extends TaskBeanInfo {
  private static final Class beanClass = GetHTMLPageTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "ResponseCode", "Response Code",
            "Comma separated list of valid result codes. "
                    + "Empty value means accept all" + "response codes < 400",
            "");
    // A default of 1 means only the calling thread fetches and no helpers start.
    addTaskParameter(beanClass, "numThreads", "Threads",
            "Number of threads to use", 1);
    addTaskParameter(beanClass, "failOnParts", "Fail if any part fails",
            "Task fails if any part of page fails", Boolean.FALSE);
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Get HTML page resources");
    bd.setValue("classInfo",
            "This task is used to get resources found on an HTML page\n"
                    + "retrieved by a previous task. The page is parsed and GET\n"
                    + "requests are made for each inlined page resource (images etc.).\n"
                    + "\n"
                    + "To set proxy, verbose flag and other common parameters\n"
                    + "use the HttpInitTask before this task");
    return bd;
  }
}
