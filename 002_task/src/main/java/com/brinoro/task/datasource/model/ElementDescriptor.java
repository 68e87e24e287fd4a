package com.brinoro.task.datasource.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes one element (column) of a data source: its name and its zero-based index.
 * Two descriptors are equal when their names are equal.
 */
public class ElementDescriptor implements Serializable {

    private String name;
    private int index;

    public ElementDescriptor(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes hashCode, so a descriptor should not be renamed while it is held in a hash
     * set or used as a map key.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        // The index is ignored, so descriptors with the same name at different columns are equal.
        // Two null names are equal too.
        return o instanceof ElementDescriptor && Objects.equals(name, ((ElementDescriptor) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
