package com.brinoro.task.datasource.model;

import java.util.EventListener;

/**
 * Listener notified about name changes of data sources
 * and their elements.
 */

public interface DataSourceChangeListener extends EventListener {
    /**
     * A datasource name has changed.
     */
    public void dataSourceNameChange(DataSourceChangeEvent evt);

    /**
     * An element name has changed.
     */
    public void dataSourceElementNameChange(DataSourceChangeEvent evt);
}
