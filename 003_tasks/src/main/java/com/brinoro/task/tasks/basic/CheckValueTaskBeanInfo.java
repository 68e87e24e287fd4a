/*
 * Describes CheckValueTask to a bean-based editor. getPropertyDescriptors adjusts the inherited
 * properties, registers five task parameters and returns the collected set. getBeanDescriptor
 * supplies a short description and a longer help text.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class CheckValueTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = CheckValueTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        // Timeout is dropped and ReportResult is given a default of false before the task's own
        // parameters are added. Both calls act on the inherited property set that
        // getBeanProperties returns at the end.
        removeBeanProperty("Timeout");   // meaningless in this task
        changeDefaultValue("ReportResult",  Boolean.FALSE);

        addTaskParameter(beanClass, "value", "Value", "Value to check", "");
        addTaskParameter(beanClass, "expected", "Expected Value", "The expected value", "");

        // These two strings drive the search over the previous string data. Both default to empty,
        // and CheckValueTask skips that search when both are empty.
        addTaskParameter(beanClass, "expectedString", "Expected String", "Expected string. If specified, string must be fond in previous string data.", "");
        addTaskParameter(beanClass, "failedString", "Failed String", "String in previous string data indicates failure. If specified,  and string found in previous string data, task is considered as failed", "");
        addTaskParameter(beanClass, "UseRegExp", "Use Reg.Exp", "Enable to allow for regular expressions", Boolean.FALSE);

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Check a value");

        // classInfo holds the multi-line help text, where \n breaks and leading spaces lay out the
        // examples.
        bd.setValue("classInfo", 
                "Perform a check to assert that two values are equal.\n" +
                "Useful in combination with variables, for example:\n" +
                "   Value: ${variableName}\n" +
                "   Expected value: Login successful\n" +
                "Or to compare two variables:\n" +
                "   Value: ${variableOne}\n" +
                "   Exepected value: ${variableTwo}\n" +
                "Parameter Generator values can be used as well:\n" +
                "   Value: ${variableName}\n" +
                "   Expected value: $Generator.getNext\n" +
                "\n" +
                "This task is also used to verify previous (last) string\n" +
                "data content.\n" +
                "If \"Use Reg.Exp\" is enabled, regular expressions is used\n" +
                "when searching for strings in previous string data.");

        return bd;
    }
}
