package com.brinoro.task.distribution;

import java.util.Vector;

/**
 * Describes one editable value of a distribution: its key in DistributionInfo, its value type
 * (Integer, Float or TimeValue), its texts, and an optional list of values to choose from.
 */
public class DistributionParameter {
    private String identifier;
    private Class type;
    private String name;
    private String description;
    private boolean editable;
    /**
     * Shown by default; only setVisible hides it.
     */
    private boolean visible = true;
    /**
     * Null means free entry, as getValues says.
     */
    private Vector values;

    public DistributionParameter(String identifier, Class type, String name,
                                 String description, boolean editable) {
        this.identifier = identifier;
        this.type = type;
        this.name = name;
        this.description = description;
        this.editable = editable;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Class getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Null when the value is typed freely instead of chosen from a list.
     */
    public Vector getValues() {
        return values;
    }

    /**
     * Keeps the given Vector itself, not a copy. Null switches back to free entry.
     */
    public void setValues(Vector values) {
        this.values = values;
    }
}
