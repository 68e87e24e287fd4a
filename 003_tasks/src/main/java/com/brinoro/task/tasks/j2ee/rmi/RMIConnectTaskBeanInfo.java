/*
 * Supplies the bean metadata for RMIConnectTask: three named parameters with labels, descriptions
 * and defaults, and a descriptor whose text names the RMI_OBJECT attribute the task sets.
 */
package com.brinoro.task.tasks.j2ee.rmi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for RMIConnectTask.
 */
public class RMIConnectTaskBeanInfo extends TaskBeanInfo {

	private static final Class beanClass = RMIConnectTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		// The second argument matches the suffix of the task's setter, so RmiHost pairs with
		// setRmiHost.
		addTaskParameter(beanClass,
			"RmiHost", "RMI Host", "RMI Server Hostname", "");
		// 1099 is the standard RMI registry port. It is boxed because the task's rmiPort property
		// is an Integer.
		addTaskParameter(beanClass,
			"RmiPort", "RMI Port", "RMI Server Port", new Integer(1099));
		addTaskParameter(beanClass,
			"ObjectName", "Object Name", "Name of Remote Object", "");

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Connects to an RMI Object.");
		bd.setValue("classInfo", 
				"This task establishes a connection with an RMI Object.\n\n"
				+ "\nThe following task sequence attributes are set:"
				+ "\n   RMI_OBJECT - a reference to the RMI Object\n");
		return bd;
	}

}
