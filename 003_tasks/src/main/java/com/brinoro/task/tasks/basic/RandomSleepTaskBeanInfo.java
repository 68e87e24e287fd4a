/*
 * Describes RandomSleepTask to a bean-based editor: minimum and maximum sleep times as integer
 * parameters, no Timeout, and help text warning that actual sleep times are inexact.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class RandomSleepTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = RandomSleepTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        removeBeanProperty("Timeout");   // meaningless in this task

        // Both bounds default to 1000 ms, the same as the field initializers in RandomSleepTask,
        // so an unedited task sleeps one second. Setting them to 500 and 1500 gives a sleep of 500
        // to 1500 ms.
        addTaskParameter(beanClass, "minTime", "Minimum Sleep Time", "Minimum time in milliseconds to sleep (value less than 50 might be unpredictable)", new Integer(1000));     
        addTaskParameter(beanClass, "maxTime", "Maximum Sleep Time", "Maximum time in milliseconds to sleep (value less than 50 might be unpredictable)", new Integer(1000));     

       return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Sleeps for a random period of time...");

        // The help text is one string joined from lines. Every line but the last ends in \n, so
        // the notes stay on separate lines.
        bd.setValue("classInfo", "This task sleeps for a random amount of milliseconds\n" +
                                  "specified by the min and max times. It can be\n" +
                                  "used to add a random delay in a sequence of tasks. \n" +
                                  "\n" +
                                  "Notes:\n" +
                                  " - the time to sleep is not exact. Actual sleep time \n" +
                                  "   will be at least what you specify, but is dependent on\n" +
                                  "   your platform, system load, configuration etc.\n" +
                                  " - sleep times less than 50 might be unpredictable, again\n" +
                                  "   depending on your platform" );

        return bd;
    }

}
