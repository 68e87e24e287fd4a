/*
 * Accumulates the timing, byte counts, transaction count and data that a task reports, then
 * commitResult packs them into a BasicTaskResult and zeroes the per-task counters. The timer is a
 * pausable stopwatch: startTimer, pauseTimer and resumeTimer move running time into elapsed, and
 * getTimer adds any stretch still running. Byte, string and custom data and the last error survive
 * a commit; only their updated flags are reset. The reporting, timer and data methods synchronize
 * on the handler, so a report and a commit never interleave.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.result.BasicTaskResult;

/**
 * Collects what a task reports while it executes and turns it into a BasicTaskResult when the
 * executor commits it. Data a task sets stays readable by the next task until it is replaced.
 */
public class BasicResultHandler implements SystemResultHandler {
    private boolean countBytes;
    /**
     * Defaults to -1 and is only stored and returned here.
     */
    private int executeTimeout = -1;
    /**
     * -1 means the timer is not running; otherwise it holds the millisecond time of the last start
     * or resume.
     */
    private long timerStart = -1;
    /**
     * Milliseconds from finished running stretches; clearTimer zeroes it, but commitResult leaves
     * it alone.
     */
    private long elapsed;
    /**
     * -1 means no time was reported, so commitResult falls back to the timer.
     */
    private long reportedTime = -1;
    private boolean empty;
    private long bytesRead;
    private long bytesWritten;
    private long transactions;
    private byte[] byteData;
    private StringBuffer stringData;
    private Object customData;
    private boolean byteDataUpdated;
    private boolean stringDataUpdated;
    private boolean customDataUpdated;
    private Throwable lastException;

    /**
     * Builds the result of the task that just ran and resets the counters for the next one.
     */
    public synchronized BasicTaskResult commitResult(Throwable error) {
        BasicTaskResult result = new BasicTaskResult();
        long now = System.currentTimeMillis();
        // Empty wins with 0. Otherwise reports of 30 and 20 give 50 even if the timer shows 80.
        // With no report, the timer value is used.
        result.setExecuteTime(empty ? 0 : (reportedTime >= 0 ? reportedTime : getTimer()));
        result.setFinishTime(now);
        result.setBytesRead(bytesRead);
        result.setBytesWritten(bytesWritten);
        result.setNumTransactions(transactions);
        // The result holds only what this task set; the handler keeps it for the next task.
        result.setByteData(byteDataUpdated ? byteData : null);
        result.setIsByteDataUpdated(byteDataUpdated);
        result.setStringData(stringDataUpdated ? stringData : null);
        result.setIsStringDataUpdated(stringDataUpdated);
        result.setCustomData(customDataUpdated ? customData : null);
        result.setIsCustomDataUpdated(customDataUpdated);
        // Stored even when null, so getLastException shows whether the committed task failed.
        lastException = error;
        // Per-task values are reset here, but the timer is not; the caller clears it separately.
        reportedTime = -1;
        empty = false;
        bytesRead = 0;
        bytesWritten = 0;
        transactions = 0;
        byteDataUpdated = false;
        stringDataUpdated = false;
        customDataUpdated = false;
        return result;
    }

    public void setLastException(Throwable th) {
        lastException = th;
    }

    public Throwable getLastException() {
        return lastException;
    }

    public boolean shouldCountBytes() {
        return countBytes;
    }

    public void setCountBytes(boolean countBytes) {
        this.countBytes = countBytes;
    }

    public int getExecuteTimeout() {
        return executeTimeout;
    }

    public void setExecuteTimeout(int timeout) {
        this.executeTimeout = timeout;
    }

    public synchronized void startTimer() {
        // A start while running discards the open stretch without adding it to elapsed.
        timerStart = System.currentTimeMillis();
    }

    public synchronized void stopTimer() {
        pauseTimer();
    }

    public synchronized void pauseTimer() {
        // The guard keeps a second pause, or stop after pause, from adding the same time twice.
        if (timerStart >= 0) {
            elapsed += System.currentTimeMillis() - timerStart;
            timerStart = -1;
        }
    }

    public synchronized void resumeTimer() {
        // A resume while already running is ignored, so the start is not moved forward.
        if (timerStart < 0) {
            timerStart = System.currentTimeMillis();
        }
    }

    public synchronized void clearTimer() {
        timerStart = -1;
        elapsed = 0;
    }

    public synchronized long getTimer() {
        return elapsed + (timerStart >= 0 ? System.currentTimeMillis() - timerStart : 0);
    }

    public synchronized void reportExecuteTime(long additionalExecTime) {
        // The first report counts from 0 instead of the -1 marker, and later reports add to it.
        reportedTime = Math.max(reportedTime, 0) + additionalExecTime;
    }

    public synchronized void reportEmpty() {
        empty = true;
    }

    public synchronized void reportBytesRead(long bytes) {
        bytesRead += bytes;
    }

    public synchronized void reportBytesWritten(long bytes) {
        bytesWritten += bytes;
    }

    /** The task's transaction count; a later report replaces an earlier one. */
    public synchronized void reportNumTransactions(long num) {
        transactions = num;
    }

    public synchronized void setByteData(byte[] data) {
        byteData = data;
        byteDataUpdated = true;
        if (data != null) {
            // Clearing the string makes getStringData rebuild it from the new bytes; a null array
            // leaves any string in place.
            stringData = null;
        }
    }

    public synchronized byte[] getByteData() {
        return byteData;
    }

    public synchronized void setStringData(StringBuffer data) {
        stringData = data;
        stringDataUpdated = true;
    }

    public synchronized StringBuffer getStringData() {
        if (stringData == null && byteData != null) {
            // Decodes with the platform default charset, and the result is cached until the next
            // non-null setByteData.
            stringData = new StringBuffer(new String(byteData));
        }
        return stringData;
    }

    public synchronized void setCustomData(Object data) {
        customData = data;
        customDataUpdated = true;
    }

    public synchronized Object getCustomData() {
        return customData;
    }
}
