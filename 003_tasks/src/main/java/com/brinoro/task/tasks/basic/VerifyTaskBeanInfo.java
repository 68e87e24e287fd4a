/*
 * Describes VerifyTask's bean properties and descriptor for the task framework. The inherited
 * property list is adjusted, and the fail and conditions parameters are added before the list is
 * returned.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class VerifyTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = VerifyTask.class;
    
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Timeout is dropped and ReportResult defaults to false. The two VerifyTask parameters are
        // then added with the defaults false and an empty KeyValueVector.
        removeBeanProperty("Timeout");
        changeDefaultValue("ReportResult", Boolean.FALSE);
        addTaskParameter(beanClass, "fail", "Fail", "Fail or pass if condition is met", false);
        addTaskParameter(beanClass, "conditions", "Conditions", "Conditions to verify", new KeyValueVector());
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Task to be used to verify a set of conditions.");
        bd.setValue("classInfo", "Add conditions to be used as parameters. Use \"DATA\" for response data\n" +
                "from a previous task or variables.\n\n");
        return bd;
    }
}
