/*
 * Supplies the bean metadata for RMIInvokeTask: a method name, a key/value argument list and a
 * verbose flag, each with a default, plus descriptor text saying the task reads RMI_OBJECT.
 */
package com.brinoro.task.tasks.j2ee.rmi;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for RMIInvokeTask
 */
public class RMIInvokeTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = RMIInvokeTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass,
			"MethodName", "Method", "Method to invoke", "");
		// The default is an empty KeyValueVector, which makes the task parse zero types and look
		// up a method that takes no parameters.
		addTaskParameter(beanClass,
			"ArgVector", "Arguments", "Method arguments",
			new KeyValueVector() );
		// A default of false means the task does not log the invocation result.
		addTaskParameter(beanClass,
			"IsVerbose", "Verbose", "Specifies if the output of the invocation shall be printed",
			new Boolean(false));

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Invokes a method on an RMI Object.");
		bd.setValue("classInfo", 
				"This task invokes a method on an RMI Object.\n\n"
				+ "\nThe following scenario attributes are set:"
				+ "\n   RMI_OBJECT - is fetched and used to invoke on\n");
		return bd;
	}

}
