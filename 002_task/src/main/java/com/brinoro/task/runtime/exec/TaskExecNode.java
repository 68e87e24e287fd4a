package com.brinoro.task.runtime.exec;

import com.brinoro.task.api.Task;

/**
 * A task bean ready to run, with the parameter values applied just before each execution.
 */
public class TaskExecNode extends ExecNode {
    private final transient Task task;
    private String className;
    private int timeout = -1;
    private boolean reportResult;
    private ValuePointer[] dynVals;

    public TaskExecNode(String name, int noOfInstances, Task task) {
        super(name, noOfInstances);
        this.task = task;
        this.className = task != null ? task.getClass().getName() : null;
    }

    public Task getTask() {
        return task;
    }

    /** The task's class name, kept when the node is serialized with a result. */
    public String getClassName() {
        return className;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean getReportResult() {
        return reportResult;
    }

    public void setReportResult(boolean reportResult) {
        this.reportResult = reportResult;
    }

    /** Parameter values resolved at run time, or null when all values are fixed. */
    public ValuePointer[] getDynVals() {
        return dynVals;
    }

    public void setDynVals(ValuePointer[] dynVals) {
        this.dynVals = dynVals;
    }
}
