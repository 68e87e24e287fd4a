package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Empty task. Running it measures only the task framework's own overhead.
 */
public final class NullTask implements Task {

    /**
     * Do nothing task. For testing puroses only.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        // don't do anything...
    }
    
}
