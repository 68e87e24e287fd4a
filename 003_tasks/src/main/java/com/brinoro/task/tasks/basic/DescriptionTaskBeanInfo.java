/*
 * Describes DescriptionTask to a bean-based editor as one multi-line text parameter, with Timeout
 * removed and result reporting disabled.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DescriptionTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = DescriptionTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        removeBeanProperty("Timeout");   // meaningless in this task
        disableReportResult();

        // The default is an empty StringBuffer, which matches the StringBuffer type of the
        // description getter and setter.
        addTaskParameter(beanClass, "description", "Description", "Description or documentation text", new StringBuffer());

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Description task");

        bd.setValue("classInfo", "This task is only used to attach description/documentation text as a task.\n" +
                "\n");

        return bd;
    }

}
