package com.brinoro.task.runtime.exec;

import java.io.Serializable;

/**
 * A node of a prepared scenario: a task or a sequence, run noOfInstances times in a row.
 */
public abstract class ExecNode implements Serializable {
    private String name;
    /**
     * 0 or less means the node never runs: ExecStack skips it and PreparedScenario collects no
     * values for it.
     */
    private int noOfInstances;

    protected ExecNode(String name, int noOfInstances) {
        this.name = name;
        this.noOfInstances = noOfInstances;
    }

    public String getName() {
        return name;
    }

    public int getNoOfInstances() {
        return noOfInstances;
    }

    public String toString() {
        return name;
    }
}
