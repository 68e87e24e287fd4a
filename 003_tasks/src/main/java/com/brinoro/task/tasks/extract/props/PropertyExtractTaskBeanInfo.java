/*
 * JavaBeans metadata for PropertyExtractTask: the property-name parameter is added to the
 * inherited base set. getBeanDescriptor supplies the description and help text.
 */
package com.brinoro.task.tasks.extract.props;

import com.brinoro.task.tasks.extract.ExtractTaskBaseBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class PropertyExtractTaskBeanInfo extends ExtractTaskBaseBeanInfo {

    /**
     * The descriptors refer to this class, so the parameter name must match its accessors.
     */
    private static final Class beanClass = PropertyExtractTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Base parameters are set up first so the added one joins the same list.
        super.initBeanProperties();

        // Corresponds to getPropertyName/setPropertyName; the default is the empty string.
        addTaskParameter(beanClass,
            "PropertyName",
            "Property Name",
            "Property to search for ",
            "");
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Property Extract Task");
        bd.setValue("classInfo",
                    "Task used to extract property values from previous Task result\n" +
                    "response and to assign found value to a variable.\n\n" +
                    "Result metrics from this task is not reported");
        return bd;
    }
}
