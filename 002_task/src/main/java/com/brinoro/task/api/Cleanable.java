package com.brinoro.task.api;

/**
 * This interface is for Task implementations that need to clean up
 * after themselves.
 *
 */
public interface Cleanable {
    /**
     * Perform cleanup (e.g., delete file.)
     *
     * @param logger A TaskLog that can be used to report info
     */
    public void cleanUp(TaskLog logger);
}
