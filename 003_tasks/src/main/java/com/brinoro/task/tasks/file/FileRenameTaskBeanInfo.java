/*
 * Describes FileRenameTask to a bean-based editor. It declares the source and target paths and
 * gives a short name and help text.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileRenameTask.
 */
public
class FileRenameTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileRenameTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // With an empty source path, FileContext.renameFile renames the file the context already
        // holds.
        addTaskParameter(beanClass, "path", "Path",  "Path to file to be renamed", "");
        // The target path has an empty default, so the editor has to supply it.
        addTaskParameter(beanClass, "toPath", "To Path",  "New Path of file", "");
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Rename file");
        bd.setValue(
            "classInfo", 
            "This task is used to rename a file.\n\n");

        return bd;
    }
}
