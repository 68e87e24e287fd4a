package com.brinoro.task.datasource.model;

/**
 * All data sources providing a dialog for setting its properties 
 * must provide a class implementing this interface.
 */
public interface DataSourcePropertyEditor {

    /**
     * The data source is passed in before apply is called.
     */
    public void setDataSource(DataSource dataSource);

    public void apply();

    /**
     * Listeners receive name changes of the data source and of its elements.
     */
    public void addDataSourceChangeListener(DataSourceChangeListener listener);

    public void removeDataSourceChangeListener(DataSourceChangeListener listener);

}
