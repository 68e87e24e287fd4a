/*
 * Describes FileListTask to a bean-based editor. It declares the directory path to list and gives
 * a short name and help text.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileListTask.
 */
public
class FileListTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileListTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // FileContext.listDir throws IOException when this path does not name a directory.
        addTaskParameter(beanClass, "path", "Path",  "Path to filedirectory to be listed", "/tmp");
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "List files");
        bd.setValue(
            "classInfo", 
            "This task is used to list files in a directory.\n\n");

        return bd;
    }
}
