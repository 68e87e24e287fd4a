/*
 * Describes SCPGetTask for bean introspection with two string parameters, remoteFile and
 * localTargetDirectory, both defaulting to the empty string. It also supplies a bean descriptor
 * that holds a long description and a short class info text.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * default beanInfo for SSH Get tasks
 *
 */
public class SCPGetTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = SCPGetTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // These names match the remoteFile and localTargetDirectory properties of SCPGetTask, so
        // renaming a setter there means changing the name here too.
        addTaskParameter(beanClass, "remoteFile",
                "Remote File Path:",
                "Path of the remote file.",
                "");
        addTaskParameter(beanClass, "localTargetDirectory",
                    "Local Directory Path", "Local directory/folder to put the downloaded file.", "");
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Download a file from the remote server to a local directory\nusing SSH/SCP");
        bd.setValue("classInfo", "Download a file from the remote server to a local directory.\n");
        return bd;
    }
}
