/*
 * Declares the single editable LocalHost property and the descriptive text for the local address
 * task, built with the helper methods inherited from TaskBeanInfo.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo class for class HttpSetLocalAddressTask.
 */
public class HttpSetLocalAddressTaskBeanInfo extends TaskBeanInfo {

	/** Bean Class associated with the bean info */
	private final static Class beanClass = HttpSetLocalAddressTask.class;

	/** Define bean properties */
	public PropertyDescriptor[] getPropertyDescriptors() {
		removeBeanProperty("Timeout");
		disableReportResult();
		// An empty default is valid here: execute skips setLocalAddress when LocalHost is null or
		// empty, so the context keeps whatever local address it already had.
		addTaskParameter(beanClass, 
			"LocalHost",
			"Local Host",
			"Local address to be used when creating connections (empty means default local host)",
			"");
		return getBeanProperties();
	}

	/**
	 * @return bean descriptor of HttpSetLocalAddressTask
	 */
	public BeanDescriptor getBeanDescriptor() {
		// Later tasks see the new address because execute stores it on the HttpContext kept in the
		// task runtime.
		BeanDescriptor bd = new java.beans.BeanDescriptor(beanClass);
		bd.setValue("description", "HTTP set local address task");
		bd.setValue(
			"classInfo",
			"This task is used to change local IP address/host\n"
				+ "\n."
				+ "HTTP tasks following this task will use the specified lokal host IP address\n"
				+ "and might be used to change local address within a sequence, without using\n"
				+ "HttpInitTask (and without the overhead required to initialize a new HTTP client).");
		return bd;
	}

}
