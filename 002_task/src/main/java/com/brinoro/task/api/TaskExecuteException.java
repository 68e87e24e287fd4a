/*
 * Exception a task throws when execution fails; each constructor hands its message, cause or both
 * to TaskException.
 */
package com.brinoro.task.api;

import com.brinoro.task.runtime.TaskException;

public class TaskExecuteException extends TaskException {

    public TaskExecuteException(String msg) {
        super(msg);
    }

    public TaskExecuteException(String msg, Throwable ex) {
        super(msg, ex);
    }

    public TaskExecuteException(Throwable ex) {
        super(ex);
    }
}
