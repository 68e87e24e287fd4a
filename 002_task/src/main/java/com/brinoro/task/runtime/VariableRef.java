package com.brinoro.task.runtime;

import java.io.Serializable;

/**
 * Reference to a runtime variable inside a parameter value, resolved when the task executes.
 */
public final class VariableRef implements Serializable {
    private final String ref;

    public VariableRef(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }

    /**
     * Gives the bare name, without the prefix and suffix it was written with.
     */
    public String toString() {
        return ref;
    }
}
