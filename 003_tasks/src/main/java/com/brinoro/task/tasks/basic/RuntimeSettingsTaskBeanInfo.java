/*
 * Describes RuntimeSettingsTask to the bean tooling. It drops the inherited Timeout property,
 * declares the three settings as task parameters that each default to RuntimeSettingsTask.DEFAULT,
 * and supplies the description texts.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Bean info of a RuntimeSettingsTask
 */
public class RuntimeSettingsTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass = RuntimeSettingsTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    removeBeanProperty("Timeout");
    // These property names must match the getter and setter names on RuntimeSettingsTask, such as
    // getCountBytes and setCountBytes.
    addTaskParameter(beanClass, "countBytes", "Count Bytes", "Count bytes sent/received",
		RuntimeSettingsTask.DEFAULT);
    addTaskParameter(beanClass, "logLevel", "Log level", "Set log level", RuntimeSettingsTask.DEFAULT);
    addTaskParameter(beanClass, "stopOnError", "Stop On Error", "Stop on error or not", RuntimeSettingsTask.DEFAULT);
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Runtime settings task");
    bd.setValue("classInfo", "This task may be used to overide various run-time settings.\n" +
        "Settings are valid for subsequent tasks.\n\n");
    return bd;
  }
}
