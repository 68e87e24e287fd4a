/*
 * Builds the bean descriptors for HttpExtractTask. It starts with the base extract properties,
 * then adds start and end strings, a response header to search and a regular-expression switch.
 * The descriptor says values come from the last HTTP response and that no metrics are reported.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.tasks.extract.ExtractTaskBaseBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

// ----------------------------------------------------------------------------
//	HttpExtractTaskBeanInfo Class
// ----------------------------------------------------------------------------

public class HttpExtractTaskBeanInfo extends ExtractTaskBaseBeanInfo {
	public HttpExtractTaskBeanInfo() {
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// Need to create descriptors for HttpExtractTask
		super.initBeanProperties();

		addTaskParameter(beanClass, "PrefixString", "Start String",
			"Start string of value to search for to find start of variable value ", "");

		addTaskParameter(beanClass, "SuffixString", "End String",
			"String ending variable value", "");

		// HeaderName binds to the getter and setter on HttpExtractTask; doExtract passes it to
		// HttpUtil.searchVariable along with the response headers.
		addTaskParameter(beanClass, "HeaderName", "Search Header",
			"Header to extract value from", "");
		// When enabled, doExtract first calls compileRE and then passes prefixRE and suffixRE to
		// the search alongside the plain strings.
		addTaskParameter(beanClass, "UseRegExp", "Use Reg.Exp",
			"Enable to allow for regular expressions", Boolean.FALSE);

		return getBeanProperties();

	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "HTTP Variable extract task");
		bd.setValue(
			"classInfo",
			"Task used to extract values from  previous (last) HTTP\n"
					+ "response and to assign found values to a variable.\n\n"
					+ "If \"Use Reg.Exp\" is enabled, regular expressions is used\n"
					+ "to search for specified strings.\n\n"
					+ "Result metrics from this task is not reported.");
		return bd;
	}

	private static final Class beanClass = HttpExtractTask.class;
}
