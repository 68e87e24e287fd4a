/*
 * Exception a task's init throws on failure; constructors pass a message and optional cause
 * upward.
 */
package com.brinoro.task.api;

import com.brinoro.task.runtime.TaskException;

public class TaskInitException extends TaskException {

    public TaskInitException(String msg) {
        super(msg);
    }

    public TaskInitException(String msg, Throwable ex) {
        super(msg,ex);
    }
}
