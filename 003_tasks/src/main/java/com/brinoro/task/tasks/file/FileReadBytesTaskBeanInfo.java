/*
 * Describes FileReadBytesTask to a bean-based editor. It declares the byte limit and gives a short
 * name and help text.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileReadBytesTask.
 */
public
class FileReadBytesTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileReadBytesTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The limit is an upper bound. FileContext.readFile stops at end of file, so a 100-byte
        // file read with 256 records 100 bytes.
        addTaskParameter(beanClass, "nBytes", "Max number of bytes",  "Max number of bytes to be read", new Integer(256));
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Read bytes from file");
        bd.setValue(
            "classInfo", 
            "This task is used to read bytes from a file.\n\n");

        return bd;
    }
}
