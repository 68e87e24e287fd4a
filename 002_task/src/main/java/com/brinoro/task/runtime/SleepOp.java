package com.brinoro.task.runtime;

/**
 * A task that only sleeps; the executor may leave the sleeping to its caller.
 */
public interface SleepOp {

    /** The time to sleep in milliseconds. */
    Integer getSleepTime();
}
