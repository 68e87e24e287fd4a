package com.brinoro.task.runtime;

/**
 * Checked base exception for failures while preparing or executing tasks.
 */
public class TaskException extends Exception {

    public TaskException(String msg) {
        super(msg);
    }

    public TaskException(String msg, Throwable ex) {
        super(msg, ex);
    }

    /**
     * The message is the cause's toString, as with Exception(Throwable).
     */
    public TaskException(Throwable ex) {
        super(ex);
    }
}
