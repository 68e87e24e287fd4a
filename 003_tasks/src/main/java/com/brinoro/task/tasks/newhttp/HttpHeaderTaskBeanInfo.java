/*
 * Supplies the JavaBeans metadata for HttpHeaderTask: drops the inherited Timeout property, turns
 * off result reporting, and declares the single Headers parameter.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for http header task
 */
public class HttpHeaderTaskBeanInfo extends TaskBeanInfo {
  private final static Class beanClass = HttpHeaderTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    removeBeanProperty("Timeout");
    disableReportResult();
    // An empty value in a row removes that header, as HttpHeaderTask.execute does.
    addTaskParameter(beanClass, "Headers", "HTTP Headers", "HTTP Headers where Key is name of header and Value is value of header (or empty to remove)", new KeyValueVector());
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP header task");
    bd.setValue("classInfo", "This task is used to set HTTP headers,\n" + "used by Http tasks following this task\n\n");
    return bd;
  }
}
