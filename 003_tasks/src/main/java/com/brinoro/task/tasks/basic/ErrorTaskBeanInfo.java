/*
 * Describes ErrorTask to a bean-based editor: one error-message parameter, no Timeout, and help
 * text saying the task only throws an exception, for test use.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class ErrorTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = ErrorTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        removeBeanProperty("Timeout");   // meaningless in this task

        // errorMessage is the only parameter of its own. Its preset text states that the failure
        // is intended.
        addTaskParameter(beanClass, "errorMessage", "Error Message", "The exception error message", "This task is supposed to fail");

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Test task that fails with an error");

        bd.setValue("classInfo", "Task that doesn't do anything except throwing an exception.\n" +
                "\n" +
                "Normally only used for test purposes.");

        return bd;
    }

}
