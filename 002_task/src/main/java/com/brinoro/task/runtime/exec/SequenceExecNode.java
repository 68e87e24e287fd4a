/*
 * Groups child exec nodes under a name and instance count, with an exec condition that stays NONE
 * until ScenarioPreparer copies the model's.
 */
package com.brinoro.task.runtime.exec;

import com.brinoro.task.runtime.ExecCondition;

/**
 * A sequence of tasks and sub sequences, run when its exec condition allows.
 */
public class SequenceExecNode extends ExecNode {
    /**
     * The array is kept as given, not copied; ExecStack and PreparedScenario walk it in index
     * order.
     */
    private final ExecNode[] children;
    private ExecCondition execCondition = ExecCondition.NONE;

    public SequenceExecNode(String name, int noOfInstances, ExecNode[] children) {
        super(name, noOfInstances);
        this.children = children;
    }

    public ExecNode[] getChildren() {
        return children;
    }

    public ExecCondition getExecCondition() {
        return execCondition;
    }

    public void setExecCondition(ExecCondition execCondition) {
        this.execCondition = execCondition;
    }
}
