/*
 * Describes ExtractTask to the bean-based configuration layer. It adds the start string, the end
 * string and the regular-expression switch after the shared extract parameters, and supplies the
 * description shown for the task.
 */
package com.brinoro.task.tasks.extract;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class ExtractTaskBeanInfo extends ExtractTaskBaseBeanInfo  {
    
    private static final Class beanClass = ExtractTask.class;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        
        // Sets up the shared variable-name and fail-on-error parameters first, then adds this
        // task's own three.
        super.initBeanProperties();
        
        addTaskParameter(beanClass,
                "PrefixString",
                "Start String",
                "Start string of value to search for to find start of variable value ",
                ""
                );
        
        addTaskParameter(beanClass,
                "SuffixString",
                "End String",
                "String ending variable value",
                ""
                );
        
        // Defaults to plain string search, so the start and end strings are matched literally
        // unless this is enabled.
        addTaskParameter(beanClass,
                "UseRegExp",
                "Use Reg.Exp",
                "Enable to allow for regular expressions",
                Boolean.FALSE
                ); 
        
        return getBeanProperties();        
    }
    
    /**
     * The description and classInfo values are the text the configuration layer shows for this
     * task.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Extract from previous result" );
        bd.setValue("classInfo",
                "Task used to extract values from  previous (last) \n"+
                "task and to assign found values to a variable.\n\n"+
                "If \"Use Reg.Exp\" is enabled, regular expressions is used\n"+
                "to search for specified strings.\n\n"+
                "Result metrics from this task is not reported."
                );
        return bd;        
    }
    
    
}
