package com.brinoro.task.runtime.exec;

/**
 * The root of a prepared scenario, with the variable delimiters and the parameter generator values
 * that its tasks take in order.
 */
public class ScenarioExecNode extends SequenceExecNode {
    /**
     * Defaults until setVarDelimiters; ScenarioPreparer sets the scenario's own.
     */
    private String varPrefix = "${";
    private String varSuffix = "}";
    /**
     * Empty until PreparedScenario.applyDynParams stores one value per generator slot.
     */
    private String[] dynData = new String[0];

    /**
     * This form has no children.
     */
    public ScenarioExecNode(String name, int noOfInstances) {
        super(name, noOfInstances, new ExecNode[0]);
    }

    public ScenarioExecNode(String name, ExecNode[] children) {
        // A root built from children runs once.
        super(name, 1, children);
    }

    public String getVarPrefix() {
        return varPrefix;
    }

    public String getVarSuffix() {
        return varSuffix;
    }

    public void setVarDelimiters(String prefix, String suffix) {
        this.varPrefix = prefix;
        this.varSuffix = suffix;
    }

    public String[] getDynData() {
        return dynData;
    }

    public void setDynData(String[] dynData) {
        this.dynData = dynData;
    }
}
