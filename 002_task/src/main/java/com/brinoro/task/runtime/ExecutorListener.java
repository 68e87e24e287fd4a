package com.brinoro.task.runtime;

import com.brinoro.task.result.BasicTaskResult;

/**
 * Told of every task result the scenario executor has processed.
 */
public interface ExecutorListener {

    /**
     * Called with each result after the executor has processed it.
     */
    void taskExecuted(BasicTaskResult result);
}
