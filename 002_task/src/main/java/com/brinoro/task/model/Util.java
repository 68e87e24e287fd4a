package com.brinoro.task.model;

import java.util.List;
import java.util.Properties;

/**
 * A collection of utility methods to be used between the model classes and other.
 */
public class Util {
    /**
     * Returns the taskNode for the given classPath.
     * @param classPath The classPath for the task to be returned
     * @param tasks List of tasks currently available
     * @param genericTasksMappings New task mappings for old tasks. Can be null
     * @return the taskNode
     */
    public static TaskNode getTaskNodeForClassPath(String classPath,
	    List<TaskNode> tasks, Properties genericTasksMappings) {
	// An old class path that has a mapping entry is swapped for its new name before the search, so
	// old definitions resolve to the replacement task.
	if (genericTasksMappings != null) {
	    String newClassName = genericTasksMappings.getProperty(classPath);
	    if (newClassName != null) {
		System.out.println("Mapping old task " + classPath
			+ " to new task" + newClassName);
		classPath = newClassName;
	    }
	}
	// Returns the first task with the exact class path, or null. A task whose class path is null
	// causes a NullPointerException.
	for (TaskNode taskNode : tasks) {
	    if (taskNode.getClassPath().equals(classPath)) {
		return taskNode;
	    }
	}
	return null;
    }

    /**
     * Returns the taskNode for the given classPath.
     * @param classPath The classPath for the task to be returned
     * @param tasks List of tasks currently available
     * @return the taskNode
     */
    public static TaskNode getTaskNodeForClassPath(String classPath,
	    List<TaskNode> tasks) {
	return getTaskNodeForClassPath(classPath, tasks, null);
    }

}
