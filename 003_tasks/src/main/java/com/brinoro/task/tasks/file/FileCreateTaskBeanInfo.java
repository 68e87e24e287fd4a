/*
 * Describes FileCreateTask to a bean-based editor. It declares a single path parameter and gives a
 * short name and help text.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileCreateTask.
 */
public
class FileCreateTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileCreateTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // "/tmp/foo" is only the default shown for the path. The editor can replace it.
        addTaskParameter(beanClass, "path", "Path",  "Path to file to be created", "/tmp/foo");
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Create file");
        bd.setValue(
            "classInfo", 
            "This task is used to create a file.\n\n");

        return bd;
    }
}
