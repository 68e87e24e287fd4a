package com.brinoro.task.runtime;

import com.brinoro.task.api.TaskResultHandler;

/**
 * Result handler interface used internally by the system.
 */
public interface SystemResultHandler extends TaskResultHandler {

    /**
     * startTimer and stopTimer bracket a measured span; clearTimer drops the time measured so far.
     */
    void startTimer();

    void stopTimer();

    void clearTimer();

    /** Measured execution time in milliseconds, pauses left out. */
    long getTimer();

    void setCountBytes(boolean countBytes);

    void setExecuteTimeout(int timeout);

    /** The error of the last committed task, or null. */
    Throwable getLastException();
}
