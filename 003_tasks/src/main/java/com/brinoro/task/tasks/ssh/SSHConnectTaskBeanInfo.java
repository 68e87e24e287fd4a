/*
 * Declares the connection parameters of SSHConnectTask (host, port, user and password), each with
 * a label, help text and default. It also supplies a descriptor stating that the connection is
 * kept as an attribute for later SSH tasks.
 */
package com.brinoro.task.tasks.ssh;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * default beanInfo for SSHConnectTask
 *
 */
public class SSHConnectTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = SSHConnectTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        addTaskParameter(beanClass, "host", "Host", "SSH Server Host",
                    "ssh.foo.com");
        // The port default is passed as the integer 22, unlike the string defaults of the other
        // three parameters.
        addTaskParameter(beanClass, "port", "Port", "Server Port (22 is SSH default port)",
                    22);
        addTaskParameter(beanClass, "user", "User", "User Id",
                    "");
        addTaskParameter(beanClass, "password", "Password", "User Password",
                    "");
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Connects to an SSH server.");
        bd.setValue("classInfo", "This task establishes a connection with an SSH server.\n\n" +
                "The connection is saved as a sceanrio attribute\n" +
                "to be used by subsequent SSH tasks.");
        return bd;
    }
}
