/*
 * Describes FileOpenTask to a bean-based editor. It declares a path plus read and write flags, and
 * it supplies a name and help text.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileOpenTask.
 */
public
class FileOpenTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileOpenTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // An empty path means the current file. FileContext.openFile replaces its file only when
        // the path is non-empty.
        addTaskParameter(beanClass, "path", "Path",  "Path to file to be opend (if undefined use current file)", "");
        // Read is on and write is off by default. openFile opens an input stream only if read is
        // set, and an output stream only if write is set.
        addTaskParameter(beanClass, "read", "Read", "Select to open for read", Boolean.TRUE);
        // Turning write on opens a FileOutputStream, which truncates an existing file.
        addTaskParameter(beanClass, "write", "Write", "Select to open for write", Boolean.FALSE);
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Open file");
        bd.setValue(
            "classInfo", 
            "This task is used to open a file.\n\n");

        return bd;
    }
}
