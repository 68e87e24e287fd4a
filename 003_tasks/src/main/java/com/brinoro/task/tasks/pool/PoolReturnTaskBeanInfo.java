/*
 * Describes PoolReturnTask's parameters and help text for the task framework's bean introspection.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class PoolReturnTaskBeanInfo extends TaskBeanInfo {
	private final static Class beanClass = PoolReturnTask.class;
	
	/**
	 * poolName and variableName default to pool1 and poolvar, matching PoolGetTaskBeanInfo, so the
	 * variable written by a get is the one read back here.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "poolName", "Pool Name", "Name of Pool used to store values", "pool1");
		addTaskParameter(beanClass, "variableName", "Variable Name", "Return value specified by named variable", "poolvar");
		return getBeanProperties();
	}
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Return value to pool - available for other PoolGetTask calls");
		bd.setValue("classInfo", "This task must be used to return values to the shared pool (per worker),\n"+
								"retrieved by PoolGetTask.\n\n"
								);
		return bd;
	}
}
