package com.brinoro.task.result;

import java.io.Serializable;

/**
 * One step of a TaskPath: a node name and the position of the node instance among the instances
 * of its parent's children.
 */
public final class TaskPathElement implements Serializable {
    private final String name;
    private final int counter;

    public TaskPathElement(String name, int counter) {
        this.name = name;
        this.counter = counter;
    }

    public String getName() {
        return name;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Leaves out the counter; toStringUnique, as in name[2], tells apart instances that have the
     * same name.
     */
    public String toString() {
        return name;
    }

    public String toStringUnique() {
        return name + "[" + counter + "]";
    }

    public boolean equals(Object o) {
        // Names are compared through String.valueOf, so a null name is compared as the text
        // "null".
        return o instanceof TaskPathElement && ((TaskPathElement) o).counter == counter
                && String.valueOf(((TaskPathElement) o).name).equals(String.valueOf(name));
    }

    public int hashCode() {
        // Agrees with equals: the same name text and counter always give the same hash.
        return String.valueOf(name).hashCode() + counter;
    }
}
