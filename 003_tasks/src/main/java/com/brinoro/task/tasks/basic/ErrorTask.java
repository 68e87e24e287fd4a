/*
 * A task that always fails: execute throws TaskExecuteException carrying errorMessage, which is
 * set as a bean property through its getter and setter.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Fails on purpose with the given message. For testing error handling of scenarios.
 */
public final class ErrorTask implements Task {

    private String errorMessage;

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        // The message is passed on as it is, so a missing value still fails.
        throw new TaskExecuteException(errorMessage);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
