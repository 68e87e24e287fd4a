/*
 * Describes the client certificate task's editable properties and display text for bean-based
 * tooling, using the helper methods inherited from TaskBeanInfo. getPropertyDescriptors adjusts
 * the inherited property set, registers the two key store parameters and returns the collected
 * descriptors.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Bean information for HttpSSLClientCertificateTask bean.
 */
public class HttpSSLClientCertificateTaskBeanInfo extends TaskBeanInfo {

	/** Bean Class associated with the bean info */
	private final static Class beanClass = HttpSSLClientCertificateTask.class;

	/** Define bean properties */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// The task's execute only calls reportEmpty and times nothing, which is why Timeout and
		// result reporting are taken out of its settings.
		removeBeanProperty("Timeout");
		disableReportResult();
		// The name KeyStorePath must match the task's getter and setter pair; execute throws when
		// File.canRead fails for this path.
		addTaskParameter(beanClass,
			"KeyStorePath",
			"Client Certificate Path",
			"Path to client certificate (in PCKS#12 format)",
			"/some/where/cert.p12");
		addTaskParameter(beanClass,
			"KeyStorePassword",
			"Client Certificate Password",
			"Password (Pass phrase) for client certificate",
			"");
		return getBeanProperties();
	}

	/**
	 * @return bean descriptor of HttpSSLClientCertificateTask
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new java.beans.BeanDescriptor(beanClass);
		bd.setValue("description", "HTTP SSL Client Certificate Task");
		bd.setValue(
			"classInfo",
			"This task is used to define a SSL Client Certificate\n"
				+ "used by Http tasks using HTTPS/SSL following this task\n\n");
		return bd;
	}

}
