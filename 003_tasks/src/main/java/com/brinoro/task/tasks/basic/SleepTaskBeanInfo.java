/*
 * Describes SleepTask to the bean tooling. It removes the Timeout property and declares a single
 * sleepTime parameter in milliseconds, with texts warning that short or exact sleep times are not
 * guaranteed.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class SleepTaskBeanInfo extends TaskBeanInfo {

  private final static Class beanClass=SleepTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    removeBeanProperty("Timeout");
    // The default of 1000 matches SleepTask's initial sleepTime field, so a new task sleeps about
    // one second.
    addTaskParameter(beanClass, "sleepTime", "Sleep Time", "Time in milliseconds to sleep (value " +
        "less than 50 might be unpredictable)", new Integer(1000));
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Sleeps for a while...");
    bd.setValue("classInfo", "This task simply sleeps for specified time and can be.\n" +
        "used to add a delay in a sequence of tasks. \n\n" +
        "Notes:\n" +
        " - the time to sleep is not exact. Actual sleep time \n" +
        "   will be at least what you specify, but is dependent on\n" +
        "   your platform, system load, configuration etc.\n" +
        " - sleep times less than 50 might be unpredictable, again\n"
        + "   depending on your platform");
    return bd;
  }
}
