/*
 * Describes NullTask to a bean-based editor: no parameters of its own, the inherited Timeout
 * removed, and texts marking it as an empty test task.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class NullTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = NullTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        // Only the inherited properties, minus Timeout, are returned, since NullTask has no fields
        // to edit.
        removeBeanProperty("Timeout");   // meaningless in this task
        
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Dummy task that tests the client machine (empty execute())");

        bd.setValue("classInfo", "Task that doesn't do anything at all.\n" +
                "\n" +
                "Normally only used for test purposes.");

        return bd;
    }
}
