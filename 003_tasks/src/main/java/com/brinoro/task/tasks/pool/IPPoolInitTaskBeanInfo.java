/*
 * Describes IPPoolInitTask's configurable parameters and help text for the task framework's bean
 * introspection.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class IPPoolInitTaskBeanInfo extends TaskBeanInfo {
	private final static Class beanClass = IPPoolInitTask.class;
	
	/**
	 * Each call registers one parameter by property name, label, description and default value;
	 * the names are those of IPPoolInitTask's setter properties. Because the default range is
	 * non-blank, a task left at its defaults runs in range mode, and the interface default .*
	 * would match every interface name.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "poolName", "Pool Name", "Name of shared IP Address pool", "pool1");
		addTaskParameter(beanClass, "range", "Range of IP Adresses", "Range of ip addresses, or path to file where range specified.", "192.168.0.1-192.168.0.20");
		addTaskParameter(beanClass, "networkInterface", "Network Interface", "Network Interface pattern. E.g. e1000g[0-2]", ".*");
		addTaskParameter(beanClass, "ipv6", "IPv6", "Select to only get IPv6 addresses from interface(s)", false);
		addTaskParameter(beanClass, "exclude", "Exclude", "Exclude reg.exp. Used to exclude specified IP Addresses from IP Pool", "");
		addTaskParameter(beanClass, "shuffle", "Shuffle", "Select to to shuffle, i.e randomly permutes the IP Addresses", false);
		return getBeanProperties();
	}
	
	public BeanDescriptor getBeanDescriptor() {
		// description holds the one-line summary; classInfo holds newline-formatted help covering
		// the two initialization modes and the get/return cycle.
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Init list of IP Addresses to be stored in pool.");
		bd.setValue("classInfo", "Init IP Pool with a list of IP Addresses. This initialization is only done\n"+
								"once per worker.\n\n"+
								"IP Adresses to be used in a pool may be initialized in to ways:\n"+
								"1) By spefifying a range of IP addresses. such as:\n"+
								"   192.168.184.12,192.168.182.10-192.168.182.18 or \n"+
								"   2001:db8::1-2001:db8::3 (IPv6)\n"+
								"2) By specifying Network interface(s) to be queried for IP Addresses, such as: \n"+
								"   e1000g[0-2]\n "+
								"\nThe next available value is retreived by using PoolGetTask\n"+
								"and must be returned to the pool using PoolReturnTask. \n\n\n"
								);
		return bd;
	}
}
