package com.brinoro.task.api;

/**
 * <p>TaskTimeoutException signals that a task timed out,
 * as distinct from another error caused by the task.</p>
 *
 */
public class TaskTimeoutException extends TaskExecuteException {


    /**
     * Lets callers tell timeouts apart from other execution errors by catching this subtype first.
     */
    public TaskTimeoutException(String msg) {
        super(msg);
    }
}
