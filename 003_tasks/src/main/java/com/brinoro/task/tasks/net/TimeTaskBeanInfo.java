/*
 * Supplies JavaBeans metadata for TimeTask: its editable properties are only the shared network
 * ones added by the inherited addNetBeanProperties, and its bean descriptor carries the short
 * description and the longer classInfo text for the task.
 */
package com.brinoro.task.tasks.net;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class TimeTaskBeanInfo extends NetTaskBeanInfo {
  private static final Class beanClass = TimeTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    addNetBeanProperties(beanClass);
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Send and receive Time request (RFC 868)");
    bd.setValue("classInfo",
            "This task sends and receceives a time request using\n"
                    + "the Time Protocol (RFC 868) to the specified host.\n"
                    + "The TCP (default) or UDP protocol can be used.");
    return bd;
  }
}
