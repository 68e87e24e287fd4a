/*
 * Describes RegexTask's editable properties and help text to the bean-based task configuration,
 * with the inherited Timeout and ReportResult properties removed.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class RegexTaskBeanInfo extends TaskBeanInfo {
	
	private final static Class beanClass = RegexTask.class;

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// The inherited entries are dropped before the task's own three are added, and
		// getBeanProperties then returns what remains.
		removeBeanProperty("Timeout");
		removeBeanProperty("ReportResult");
		// Property names match RegexTask's getter and setter pairs. The starting values are true
		// here and empty strings for the pattern and the names.
		addTaskParameter(beanClass, "FailOnError", "Fail On Error", "True to fail on error (such as when no match is found).", Boolean.TRUE);
		addTaskParameter(beanClass, "Pattern", "Regex Pattern", "Regular Expression used to match against current string data.", "");
		addTaskParameter(beanClass, "Variables", "Variable Names", "Comma separated list of variable names to store capturing groups in.", "");
		return getBeanProperties();
	}
	
	
	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Match regular expression against current string data.");
		// The help example follows execute: f([o]+) b(.)r has two groups, which matches the two
		// names, so var1 gets 'oo' and var2 gets 'a'.
		bd.setValue("classInfo","Matches a regular expression against the current string data\n" +
								"in the scenario. Capturing groups are stored in variables by\n" +
								"entering variable names in a comma separated list where capturing\n" +
								"group 1is stored in the first variable, capturing group 2 in the\n" +
								"second variable and so on. \n" +
								"Example:\n" +
								"Current Scenario String Data: foo bar\n" +
								"Regex Pattern: f([o]+) b(.)r\n" +
								"Variable Names: var1,var2\n" +
								" => var1='oo' var2='a'");
		
		
		return bd;		
	}


}
