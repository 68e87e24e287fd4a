/*
 * Declares SetVariableTask's single Variables parameter, which starts as an empty list. It also
 * removes the Timeout property and turns result reporting off by default.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Bean info of a SetVariableTask
 */
public class SetVariableTaskBeanInfo extends TaskBeanInfo {
  private final static Class beanClass = SetVariableTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    removeBeanProperty("Timeout");
    changeDefaultValue("ReportResult", Boolean.FALSE);
    // The name Variables matches getVariables and setVariables on the task, not the field vars.
    addTaskParameter(beanClass, "Variables", "Variable List", "List of scenario variables to set.",
      new KeyValueVector());
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Set variable task.");
    bd.setValue("classInfo", "Sets a list of scenario variables.");
    return bd;
  }
}
