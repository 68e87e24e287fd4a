/*
 * Describes HttpMultiGetTask to the task framework: it registers the single urls parameter with a
 * two-URL default and supplies the display description and info text. The info text sends users to
 * HttpInitTask for shared settings such as the proxy.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpMultiGetTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = HttpMultiGetTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        // The default is a StringBuffer to match the setUrls/getUrls property type, and its
        // newline works as a separator because the task splits the list on whitespace.
        addTaskParameter(beanClass, "urls", "URLs", "List of URLs to get", new StringBuffer("http://www.somewhere.com\nhttp://www.somewhereelse.com"));
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Multiple HTTP GET task");
        bd.setValue("classInfo",
                "This task is used to send HTTP GET requests to a \n"+
                "HTTP server for a list of URLs.\n"+
                "\n"+
                "To set proxy, verbose flag and other common parameters\n"+
                "use the HttpInitTask before this task");
        return bd;
    }
}
