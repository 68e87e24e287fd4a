/*
 * Describes CommandTask to a bean-based editor: the command line and the accepted exit codes as
 * parameters, plus a short description and an empty help text.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class CommandTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = CommandTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        addTaskParameter(beanClass, "commandLine", "Command Line", "Command Line to execute", "/bin/ls /");
        // The empty default turns the exit-code check off. Otherwise CommandTask looks for the
        // exit code in this blank-separated list, so "0 1" accepts exit codes 0 and 1.
        addTaskParameter(beanClass, "OkExitCodes", 
                         "Successful Exit Codes", 
                         "Blank separated list of exit codes that are considered successful - leave blank for no check", 
                         "");

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Executes an OS specific program");
        bd.setValue("classInfo", "");

        return bd;
    }
}
