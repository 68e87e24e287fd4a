/*
 * Describes FileWriteBytesTask to a bean-based editor. It declares the byte count and gives a
 * short name and help text.
 */
package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the FileWriteBytesTask.
 */
public
class FileWriteBytesTaskBeanInfo extends TaskBeanInfo
{
    private final static Class beanClass = FileWriteBytesTask.class;
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // FileContext.writeFile writes in blocks of 256 bytes, so the count rounds up. For
        // example, 300 writes and reports 512 bytes.
        addTaskParameter(beanClass, "nBytes", "Number of bytes",  "Number of bytes to be written", new Integer(256));
        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "Write bytes to file");
        bd.setValue(
            "classInfo", 
            "This task is used to write bytes to a file.\n\n");

        return bd;
    }
}
