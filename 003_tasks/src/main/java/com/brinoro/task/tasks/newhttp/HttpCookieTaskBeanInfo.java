/*
 * Describes HttpCookieTask to the bean framework: its editable parameters, with display names,
 * help texts and defaults, and a descriptor with a short description and class info.
 * getPropertyDescriptors drops the inherited Timeout property, disables result reporting and
 * registers the six cookie parameters.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

// ----------------------------------------------------------------------------
//	HttpCookieTaskBeanInfo Class
// ----------------------------------------------------------------------------

public class HttpCookieTaskBeanInfo extends TaskBeanInfo {
	public PropertyDescriptor[] getPropertyDescriptors() {
		// The cookie task sends no request and calls reportEmpty, so Timeout is taken out and
		// result reporting is turned off to match.
		removeBeanProperty("Timeout");
		disableReportResult();

		addTaskParameter(beanClass, "CookieName", "Cookie Name", "Name of cookie", "");
		addTaskParameter(beanClass, "CookieValue", "Cookie Value", "Value of cookie", "");
		addTaskParameter(beanClass, "CookieDomain", "Cookie Domain",
			"The domain for which the cookie is valid", "");
		addTaskParameter(beanClass, "CookiePath", "Cookie Path",
			"The subset of URLs in a domain for which the cookie is valid (optional)", "");
		addTaskParameter(beanClass, "CookieExpires", "Cookie Expires",
			"Specifies a date string that defines the valid life time of that cookie (optional).",
			"");
		// The Boolean default fits setCookieSecure, which takes a Boolean and unboxes it.
		addTaskParameter(beanClass, "CookieSecure", "Secure",
			"If selected, cookie will only be used for HTTPS", Boolean.FALSE);

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "HTTP cookie task");
		bd.setValue("classInfo",
			"This task is used to set a HTTP cookie,\nused by Http tasks following this task\n\n");
		return bd;
	}

	/**
	 * Every descriptor in this class is bound to HttpCookieTask through this constant.
	 */
	private static final Class beanClass = HttpCookieTask.class;
}
