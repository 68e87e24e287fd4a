/*
 * Implements every ScenarioModelListener callback with an empty body, so a subclass can override
 * only the scenario model events it needs and ignore the rest.
 */
package com.brinoro.task.model;

public class ScenarioModelAdapter implements ScenarioModelListener {
    public ScenarioModelAdapter() {
    }

    public void scenarioTreeModelChanged(ScenarioModelEvent event) {}
    public void systemTaskTypesChanged(ScenarioModelEvent event) {}
    public void customTaskTypesChanged(ScenarioModelEvent event) {}
    public void customTaskTypesAdded(ScenarioModelEvent event) {}
    public void customTaskTypesRemoved(ScenarioModelEvent event) {}
    public void dataSourceChanged(ScenarioModelEvent event) {}
    public void defaultTaskTypeChanged(ScenarioModelEvent event) {}

}
