/*
 * Holds the exec node tree that ScenarioPreparer built, the data source model, and the map from
 * task nodes to the generator variables used in their parameters. applyDynParams walks the tree in
 * execution order and reads each generator variable once per task instance. It stores the
 * resulting flat list on the scenario node, where ValuePointer null entries take the values in
 * turn. The model is opened only while values are drawn, and it is closed even when drawing fails.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.DataSourceVariable;
import com.brinoro.task.runtime.exec.ExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecNode;
import com.brinoro.task.runtime.exec.SequenceExecNode;
import com.brinoro.task.runtime.exec.TaskExecNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A scenario turned into exec nodes by ScenarioPreparer, with the parameter generators its task
 * parameters take values from.
 */
public class PreparedScenario {
    private final ScenarioExecNode scenarioExecNode;
    private final DataSourceModel dataSourceModel;
    /**
     * Tasks whose parameters use no generator are absent, so collect skips them.
     */
    private final Map<TaskExecNode, DataSourceVariable[]> generators;

    public PreparedScenario(ScenarioExecNode scenarioExecNode, DataSourceModel dataSourceModel,
            Map<TaskExecNode, DataSourceVariable[]> generators) {
        this.scenarioExecNode = scenarioExecNode;
        this.dataSourceModel = dataSourceModel;
        this.generators = generators;
    }

    public ScenarioExecNode getScenarioExecNode() {
        return scenarioExecNode;
    }

    /**
     * Draws the parameter generator values for one run of the scenario, in the order the executor
     * takes them: task by task and instance by instance.
     */
    public void applyDynParams() throws TaskException {
        List<String> values = new ArrayList<String>();
        // With no generators the model is never opened, and an empty array replaces any earlier
        // values.
        if (!generators.isEmpty()) {
            try {
                dataSourceModel.open();
                collect(scenarioExecNode, values);
            } catch (DataSourceException e) {
                // Wrapping keeps the data source message and cause inside the checked
                // TaskException.
                throw new TaskException(e.getMessage(), e);
            } finally {
                dataSourceModel.close();
            }
        }
        scenarioExecNode.setDynData(values.toArray(new String[values.size()]));
    }

    private void collect(SequenceExecNode sequence, List<String> values) throws DataSourceException {
        for (ExecNode child : sequence.getChildren()) {
            // A sequence with 3 instances holding a task with two generators yields six values,
            // because the children are walked again for each instance. A count of 0 or less yields
            // none.
            for (int i = 0; i < child.getNoOfInstances(); i++) {
                if (child instanceof SequenceExecNode) {
                    collect((SequenceExecNode) child, values);
                } else if (generators.containsKey(child)) {
                    for (DataSourceVariable variable : generators.get(child)) {
                        values.add(variable.getValue());
                    }
                }
            }
        }
    }
}
