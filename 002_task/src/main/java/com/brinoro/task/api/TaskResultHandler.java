/*
 * Receives a running task's results: timer control, execute time, byte and transaction counts, and
 * attached byte, string or custom data.
 */
package com.brinoro.task.api;

public interface TaskResultHandler {
    boolean shouldCountBytes();

    int getExecuteTimeout();

    void pauseTimer();

    void resumeTimer();
    
    void reportExecuteTime(long additionalExecTime);

    void reportEmpty();

    /**
     * AdapterTask.execute skips this call when getBytesRead returns Long.MIN_VALUE.
     */
    void reportBytesRead(long bytes);

    void reportBytesWritten(long bytes);

    void reportNumTransactions(long transactions);

    void setByteData(byte[] data);

    byte[] getByteData();

    void setStringData(StringBuffer data);

    StringBuffer getStringData();

    void setCustomData(Object data);

    Object getCustomData();
}
