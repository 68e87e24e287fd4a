/*
 * Supplies the bean metadata for RMIDisconnectTask, which takes no parameters, so only the
 * descriptor text is built here.
 */
package com.brinoro.task.tasks.j2ee.rmi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for RMIDisconnectTask.
 */

public class RMIDisconnectTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = RMIDisconnectTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		// No parameters are added before the base class's collected properties are returned,
		// because the disconnect task has no settable fields.
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Disconnects from an RMI Object.");
		// The text explains that RMI_OBJECT is read first and then set to null.
		bd.setValue("classInfo", "Disconnects from an RMI Object.\n\n" +
				"\nThe following scenario attributes are set:" +
				"\n   RMI_OBJECT - is used when disconnecting.\n" +
				"                This attribute is set to null\n" +
				"                as the last call.");
		return bd;
	}

}
