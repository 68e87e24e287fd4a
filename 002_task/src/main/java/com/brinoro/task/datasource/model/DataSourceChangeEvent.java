/*
 * Carries one data source change as an EventObject: the source object, the data source name, and
 * the old and new values of what changed. DataSourceChangeListener receives it for both data
 * source name changes and element name changes.
 */
package com.brinoro.task.datasource.model;

import java.util.EventObject;

public class DataSourceChangeEvent extends EventObject {
    private String dataSourceName;
    private String oldValue;
    private String newValue;

    public DataSourceChangeEvent(Object source, String dataSource, String oldValue, String newValue) {
        super(source);
        this.dataSourceName = dataSource;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }
}
