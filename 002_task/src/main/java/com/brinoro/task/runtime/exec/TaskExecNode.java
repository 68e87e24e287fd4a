package com.brinoro.task.runtime.exec;

import com.brinoro.task.api.Task;

/**
 * A task bean ready to run, with the parameter values applied just before each execution.
 */
public class TaskExecNode extends ExecNode {
    /**
     * Transient, so after serialization the task is null and only className tells what it was.
     */
    private final transient Task task;
    private String className;
    private int timeout = -1;
    private boolean reportResult;
    private ValuePointer[] dynVals;

    public TaskExecNode(String name, int noOfInstances, Task task) {
        super(name, noOfInstances);
        this.task = task;
        // A null task leaves the class name null.
        this.className = task != null ? task.getClass().getName() : null;
    }

    public Task getTask() {
        return task;
    }

    /** The task's class name, kept when the node is serialized with a result. */
    public String getClassName() {
        return className;
    }

    /** Integer, as the Timeout task parameter that TaskBeanInfo declares on this class. */
    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        // A null argument throws NullPointerException on unboxing.
        this.timeout = timeout;
    }

    /** Boolean, as the ReportResult task parameter that TaskBeanInfo declares on this class. */
    public Boolean getReportResult() {
        return reportResult;
    }

    public void setReportResult(Boolean reportResult) {
        // A null argument throws NullPointerException on unboxing.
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
