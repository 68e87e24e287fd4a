/*
 * Declares the callbacks a listener receives from the scenario model: changes to the scenario
 * tree, to system and custom task types (changed, added, removed), to the data source and to the
 * default task type.
 */
package com.brinoro.task.model;

import java.util.EventListener;

public interface ScenarioModelListener extends EventListener {

    public void scenarioTreeModelChanged(ScenarioModelEvent event);

    public void systemTaskTypesChanged(ScenarioModelEvent event);

    public void customTaskTypesChanged(ScenarioModelEvent event);

    public void customTaskTypesAdded(ScenarioModelEvent event);

    public void customTaskTypesRemoved(ScenarioModelEvent event);

    public void dataSourceChanged(ScenarioModelEvent event);

    public void defaultTaskTypeChanged(ScenarioModelEvent event);
}
