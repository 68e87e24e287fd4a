/*
 * Holds a documentation text as a task. Executing it only reports an empty result.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class DescriptionTask implements Task {

    private String description;

    /**
     * Does nothing.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        // doesn't do anything, report as succeeded
        resultHandler.reportEmpty();   // no time to report
    }

    /**
     * Returns a new StringBuffer built from the stored String, or null if none was set.
     * setDescription needs a non-null buffer because it calls toString on it.
     */
    public StringBuffer getDescription() {
        return description != null ? new StringBuffer(description) : null;
    }
    public void setDescription(StringBuffer description) {
        this.description = description.toString();
    }
}
