/*
 * Describes ExtractItemTask to the bean-based configuration layer, adding the prefix, suffix and
 * selectItem parameters after the shared extract parameters and supplying the task's description
 * text.
 */
package com.brinoro.task.tasks.extract;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class ExtractItemTaskBeanInfo extends ExtractTaskBaseBeanInfo  {
    
    private static final Class beanClass = ExtractItemTask.class;        
    
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        
        // Sets up the shared extract properties from the base BeanInfo before this task's own
        // three are added.
        super.initBeanProperties();
        
        addTaskParameter(beanClass,
                "prefix",
                "Search Prefix",
                "Search for items that starts with this prefix ",
                ""
                );  
        
        addTaskParameter(beanClass,
                "suffix",
                "Search Suffix",
                "Search for items that end with this suffix ",
                ""
                );    
        
        // The empty default cannot be parsed by checkSelectItemProperty, so a task left with it
        // fails at run time until an index or "first", "last" or "random" is set.
        addTaskParameter(beanClass,
                "selectItem",
                "Select Item",
                "Specify item to be selected. An index (integer) or one of " +
                "the strings: \"first\", \"last\" or \"random\" ",
                ""
                );        
        
        
        return getBeanProperties();        
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Extract item task" );
        bd.setValue("classInfo", "Task used to extract items from previous Task result\n"+
                "response and to assign found value to a variable.\n\nItems is found by using the suffix and prefix strings.\n\n");
        return bd;        
    }
    
    
}
