package com.brinoro.task.datasource.model;

import com.brinoro.task.datasource.DataSourceException;

/**
 * Implements the basic DataSource functionality
 */
public abstract class AbstractDataSource implements DataSource {

    private boolean open = false;
    String name;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }
    /**
     * The flag is set only after doOpen returns, so a doOpen that throws leaves isOpen false.
     */
    public final void open() throws DataSourceException {
        doOpen();
        open = true;
    }
    /**
     * The flag is cleared before doClose runs, so isOpen reports false even when doClose throws.
     */
    public final void close() throws DataSourceException {
        open = false;
        doClose();
    }

    /**
     * Will be called to prepare the data source. 
     */
    protected abstract void doOpen() throws DataSourceException;

    /**
     * Will be called to close the data source. 
     * This should save all unsaved data. 
     */
    protected abstract void doClose() throws DataSourceException;

    /**
     * This class does not handle elements.
     */
    public ElementDescriptor[] getElements() {
        // Returns null rather than an empty array; callers must check for null unless a subclass
        // overrides this.
        return null;
    }

    /**
     * This class does not handle elements.
     */
    public ElementDescriptor getElement(String columnName) throws DataSourceException {
        return null;
    }

    /**
     * Should handle all possible operations.
     */
    public abstract String getValue(ElementDescriptor elementDescriptor, OperationDescriptor operation) throws DataSourceException;

    public String getShortDescription() {
        return "This is the (short) description of AbstractDataSource. \nMeaning that no description is provided for this data source.";
    }

    public String getIconName() {
        return "Blank";
    }

    /** 
     * Returns the property editor for this data source.
     */
    public abstract DataSourcePropertyEditor getPropertyEditor();

    @Override
    public String toString() {
        return getName();
    }

}
