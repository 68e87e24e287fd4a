/*
 * Describes FileCloseTask to a bean-based editor. It gives a short name and help text, and it
 * declares no parameters.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileCloseTask.
 */
public
class FileCloseTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileCloseTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // No addTaskParameter call is made, so the closing task adds nothing beyond what
        // getBeanProperties() already holds.
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Close file");
        bd.setValue(
            "classInfo", 
            "This task is used to close a file.\n\n");

        return bd;
    }
}
