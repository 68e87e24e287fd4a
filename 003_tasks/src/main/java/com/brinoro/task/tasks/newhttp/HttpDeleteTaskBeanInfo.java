/*
 * Publishes two HttpDeleteTask parameters, URL and ResponseCode, to the bean framework, plus a
 * descriptor whose class info points users to HttpInitTask for proxy and other shared settings.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

// ----------------------------------------------------------------------------
//	HttpDeleteTaskBeanInfo Class
// ----------------------------------------------------------------------------

public class HttpDeleteTaskBeanInfo extends TaskBeanInfo {
	/**
	 * Unlike the cookie bean info, no inherited property is removed and result reporting stays on.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "URL", "URL", "URL to requested resource",
			"http://www.somewhere.com");

		// The empty default is the case the help text describes as accepting all codes below 400.
		addTaskParameter(beanClass, "ResponseCode", "Response Code",
			"Comma separated list of valid result codes. Empty value means accept all"
					+ "response codes < 400", "");

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "HTTP DELETE task");
		bd.setValue("classInfo",
			"This task is used to send HTTP DELETE requests to a \nHTTP server."
					+ "\n\nTo set proxy, verbose flag and other common parameters\n"
					+ "use the HttpInitTask before this task");
		return bd;
	}

	private static final Class beanClass = HttpDeleteTask.class;
}
// HttpDeleteTaskBeanInfo
