/*
 * JavaBeans metadata for NntpDisconnectTask: it declares no parameters of its own and only returns
 * what TaskBeanInfo has collected. It also gives short description and class info texts.
 */
package com.brinoro.task.tasks.nntp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class NntpDisconnectTaskBeanInfo extends TaskBeanInfo
{
	private static final Class beanClass = NntpDisconnectTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Disconnect from NNTP server");
		bd.setValue("classInfo", "Disconnect from NNTP server.\n\n");
		return bd;
	}
}
