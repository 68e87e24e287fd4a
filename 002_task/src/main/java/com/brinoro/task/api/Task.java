package com.brinoro.task.api;

import java.io.Serializable;

/**
 * The Task interface is the primary extension point of the framework.
 * Custom tasks must implement this interface.
 *
 */
public interface Task extends Serializable {

    /**
     * Executes a task instance.
     *
     */
    public void execute(TaskRuntime runtime, TaskResultHandler th)
            throws TaskExecuteException;


}
