/*
 * Declares the three settable parameters of SCPPutTask (local file, remote directory and remote
 * mode), each with a label, help text and default. It also supplies a bean descriptor holding the
 * task's description and class info.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * default beanInfo for SCPPutTask
 */
public class SCPPutTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = SCPPutTask.class;

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        addTaskParameter(beanClass, "localFile",
                "Local File Path:",
                "Path of the local file.",
                "");
        addTaskParameter(beanClass, "remoteTargetDirectory",
                    "Remote Directory Path", "Remote directory/folder to copy the uploaded file.", "");
        // The default "0644" is a four-digit octal permission string that goes unchanged into
        // SCPPutTask.remoteMode and from there to scpPut; the other two parameters default to
        // empty strings.
        addTaskParameter(beanClass, "remoteMode",
                    "Remote Mode", "Four digit mode string (e.g., 0644, see \"man chmod\", \"man open\")", "0644");
        return getBeanProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Upload a file to the remote server and directory using SSH/SCP.\nUses the specified mode when creating the file on the remote side.");
        bd.setValue("classInfo", "Upload a file to the remote server and directory.\n");
        return bd;
    }
}
