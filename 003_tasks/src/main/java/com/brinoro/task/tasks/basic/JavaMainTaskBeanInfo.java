/*
 * Describes JavaMainTask to a bean-based editor. It registers four parameters matching the task's
 * ClazzName, ArgVector, Properties and IsVerbose accessors, and adds a description and help text.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class JavaMainTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = JavaMainTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        addTaskParameter(beanClass, "ClazzName", 
                         "Class", 
                         "Class to execute main() on", 
                         "");
        // Both vectors default to an empty KeyValueVector, so a new task passes no arguments and
        // sets no properties.
        addTaskParameter(beanClass, "ArgVector", 
                         "Arguments", 
                         "Main method arguments", 
                         new KeyValueVector());
        addTaskParameter(beanClass, "Properties", 
                         "System Properties", 
                         "Additional System properties", 
                         new KeyValueVector());
        // Verbose defaults to false. JavaMainTask unboxes this Boolean directly, so it needs a
        // non-null value.
        addTaskParameter(beanClass, "IsVerbose", 
                         "Verbose", 
                         "Specifies if details of execute should be printed.", 
                         new Boolean(false));
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Executes main method on a Java class.");

        // The help text lists no scenario attributes because the task only invokes main and may
        // set system properties.
        bd.setValue("classInfo", "This task executes the main method on a Java class.\n" +
                                  "Arguments are entered in a KeyValueVector where the\n" +
                                  "keys are ignored (can be left emtpy). The values are\n" +
                                  "converted to a String[] and sent as arguments to main().\n" +
                                  "Additional System properties that are required by the\n" +
                                  "Java class can be set in the Properties task parameter.\n" +
                                  "\n" +
                                  "The following scenario attributes are set:\n" +
                                  "   none\n");

        return bd;
    }

}
