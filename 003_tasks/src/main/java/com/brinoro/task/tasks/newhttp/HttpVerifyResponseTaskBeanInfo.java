/*
 * Tells the TaskBeanInfo framework how to present and set up HttpVerifyResponseTask.
 * getPropertyDescriptors removes the inherited Timeout property, sets ReportResult to default to
 * false, and registers five task parameters by property name, each with a label, a description and
 * a default value. getBeanDescriptor supplies the task's short description and its help text.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpVerifyResponseTaskBeanInfo
        extends TaskBeanInfo {

    ////////////////////////  Internal class values //////////////////////////////////////////
    private final static Class beanClass = HttpVerifyResponseTask.class;

    /**
     * The inherited property is removed and changed first, and then this task's own parameters are
     * added to the same collection that getBeanProperties returns.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        removeBeanProperty("Timeout");
        changeDefaultValue("ReportResult", Boolean.FALSE);

        // Property names must match the task's getter and setter pairs, here getResponseCode and
        // setResponseCode; the default "" selects the rule that accepts any code below 400.
        addTaskParameter(beanClass,
                "ResponseCode", "Response Code",

                "Comma separated list of valid result codes. Empty value means accept all" +
                        "response codes < 400",           //description
                "");                           //Default value

        // Each key is a header name and each value the text or expression that header must match.
        addTaskParameter(beanClass,
                "Headers", "Expected Headers",

                "HTTP Headers where Key is name of expected header and Value is value " +
                        "of expected header",       //description
                new KeyValueVector());                         //Default value

        addTaskParameter(beanClass,
                "VerifyString", "Expected String",

                "Expected string in response. If specified, string must be fond in returned content", //description
                "");                           //Default value

        addTaskParameter(beanClass,
                "ErrorString", "Failed String",

                "String in response indicating failure. If specified,  and string found in returned content, task is considered as failed", //description
                "");                           //Default value

        // The default is a Boolean to fit setUseRegExp(Boolean), which unboxes it.
        addTaskParameter(beanClass,
                "UseRegExp", "Use Reg.Exp",

                "Enable to allow for regular expressions", //description
                Boolean.FALSE);                                    //Default value

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        final BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "HTTP Verify request task");
        // The "description" and "classInfo" keys carry the short title and the longer help text.
        bd.setValue("classInfo",
                "This task may be used to verify previous (last) HTTP\n" +
                        "response.\n\n" +
                        "If \"Use Reg.Exp\" is enabled, regular expressions is used\n" +
                        "to search for specified strings.\n\n" +
                        "Result metrics from this task is not reported.");
        return bd;
    }

}
