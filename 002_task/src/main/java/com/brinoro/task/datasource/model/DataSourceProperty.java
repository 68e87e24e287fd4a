package com.brinoro.task.datasource.model;

import java.io.Serializable;

/**
 * A named property value of a data source, kept as text.
 */
public class DataSourceProperty implements Serializable {

    private String name;
    private String value;

    public DataSourceProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Gives name=value; a null value prints as "null".
        return name + "=" + value;
    }
}
