package com.brinoro.task.model;

import java.util.EventObject;

/**
 * Event from a ScenarioModel; the target is the task type added or removed, otherwise null.
 */
public class ScenarioModelEvent extends EventObject {
    /**
     * Null for events about the model as a whole.
     */
    private final Object target;

    public ScenarioModelEvent(Object source, Object target) {
        super(source);
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }
}
