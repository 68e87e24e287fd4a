package com.brinoro.task.model.gui.debug;

import com.brinoro.task.log.LogRecord;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.runtime.exec.TaskExecNode;

/**
 * Contains data and info that will be recorded during a debug sessions.
 */
public final class DebugInfo {

    private boolean current;
    private boolean breakPoint;
    private LogRecord[] logRecords;
    private BasicTaskResult lastResult;
    private TaskExecNode taskExecNode;

    /**
     * Constructor.
     */
    public DebugInfo() {
        // The breakPoint flag is not set here and starts as false by field default.
        reset();
    }

    /**
     * Reset the debug info.
     */
    public void reset() {
        // Breakpoint and log records are deliberately left untouched, so a breakpoint survives a
        // reset between debug runs.
        lastResult = null;
        current = false;
        taskExecNode = null;
    }

    /**
     * @return if breakPoint is set.
     */
    public boolean isBreakPoint() {
        return breakPoint;
    }

    /**
     * @param breakPoint set to true if a breakpoint is to be set.
     */
    public void setBreakPoint(boolean breakPoint) {
        this.breakPoint = breakPoint;
    }

    /**
     * @return if current.
     */
    public boolean isCurrent() {
        return current;
    }

    /**
     * @param current if the node is the current debug node.
     */
    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * @param records LogRecord[]
     */
    public void setLogRecords(LogRecord[] records) {
        logRecords = records;
    }

    /**
     * @return LogRecord[]
     */
    public LogRecord[] getLogRecords() {
        return logRecords;
    }

    /**
     * @return  BasicTaskResult
     */
    public BasicTaskResult getResult() {
        return lastResult;
    }

    /**
     * @param tr BasicTaskResult
     */
    public void setResult(BasicTaskResult tr) {
        lastResult = tr;
    }

    /**
     * @param taskExecNode TaskExecNode
     */
    public void setTaskExecNode(TaskExecNode taskExecNode) {
        this.taskExecNode = taskExecNode;
    }

    /**
     * @return TaskExecNode
     */
    public TaskExecNode getTaskExecNode() {
        return taskExecNode;
    }

    /**
     * Check debug node execution status.
     * @return true if seems ok, false if the execution status of the last
     * result is 2 or 3.
     */
    public boolean isExecutionStatusOk() {
        // A node with no recorded result yet counts as ok, so only an actual result can mark it
        // failed.
        boolean res = true;
        if (lastResult != null) {
            int status = lastResult.getExecutionStatus();
            // Only statuses 2 and 3 fail the check; any other value, including unknown ones,
            // counts as ok.
            if (status == BasicTaskResult.STATUS_TIMEOUT
                || status == BasicTaskResult.STATUS_FAILED) {
                res = false;
            }
        }
        return res;
    }

    @Override
    public String toString() {
        // Lists only the two flags, not the result, node or log records.
        return  "DebugInfo, current: " + current + " breakPoint: " + breakPoint;
    }
}
