/*
 * Describes FileDeleteTask to a bean-based editor. It declares a path parameter whose empty
 * default stands for the current file.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileDeleteTask.
 */
public
class FileDeleteTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileDeleteTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The help text ties an empty path to the current file. FileContext.deleteFile keeps its
        // previous file when the path is null or empty.
        addTaskParameter(beanClass, "path", "Path",  "Path to file to be deleted (if undefined use current file)", "");
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Delete file");
        bd.setValue(
            "classInfo", 
            "This task is used to delete a file.\n\n");

        return bd;
    }
}
