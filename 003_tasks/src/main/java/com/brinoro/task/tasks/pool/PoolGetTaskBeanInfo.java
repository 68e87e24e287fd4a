/*
 * Describes PoolGetTask's two parameters and its help text for the task framework's bean
 * introspection.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class PoolGetTaskBeanInfo extends TaskBeanInfo {
	private final static Class beanClass = PoolGetTask.class;
	
	/**
	 * Registers poolName and variableName with the defaults pool1 and poolvar. PoolReturnTask uses
	 * the same defaults, so a get/return pair left at its defaults works on the same pool and
	 * variable.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "poolName", "Pool Name", "Name of Pool used to store values.", "pool1");
		addTaskParameter(beanClass, "variableName", "Variable Name", "Save next value as named variable", "poolvar");
		return getBeanProperties();
	}
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Get next available value from pool.");
		bd.setValue("classInfo", "The next available value is retreived and saved as a variable with the\n"+
								"specified name and must be returned to the pool using PoolReturnTask. \n"+
								"If no value is available this task will wait unit one becomes available.\n"+
								"\n\n"
								);
		return bd;
	}
}
