package com.brinoro.task.datasource.model;

import com.brinoro.task.datasource.DataSourceException;

import java.io.Serializable;

/**
 * Defines the basic operations that any data source must have.
 */
public interface DataSource extends Serializable {

    /**
     * Gets plain text name of this data source
     */
    public String getName();

    /**
     * Sets the name of this data source
     */
    public void setName(String name);

    /**
     * Opens the data source. This should open files, do connections, and otherwise initilize the data source.
     * No methods other then getName, isOpen and close should be called before open.
     * @exception throws DataSourceException if anything goes wrong.
     */
    public void open() throws DataSourceException;

    /**
     * This checks if this data source is opened.
     * If this method returns false, methods other then getName, isOpen and open should not be called.
     */
    public boolean isOpen();

    /**
     * Closes and deallocates any resources taken by the data source. This must allways be called before disposing the data source.
     * @exception throws DataSourceException if anything goes wrong.
     */
    public void close() throws DataSourceException;

    /**
     * Return all the elements names defined in this data source.
     */
    public ElementDescriptor[] getElements();

    /**
     * Return the ElementDescriptor for the column with name "columnName"
     * If the column with this name doesn't exist a DataSourceException is thrown
     */
    public ElementDescriptor getElement(String columnName) throws DataSourceException;

    /**
     * Gets the content stored at the specified filed.
     * If this is a shared data source, then iterator will be resolved to the correct column in this data source.
     * @exception DataSourceException if operation does not exist.
     * @exception IllegalStateException if this data source is not opened.
     */
    public String getValue(ElementDescriptor elemDesc, OperationDescriptor operation) throws DataSourceException;

    /**
     * Gets the supported property names.
     */
    public String[] getPropertyNames();

    /**
     * Gets a short description. This should explain who to use this data source.
     * This is used for the hint box.
     */
    public String getShortDescription();

    /**
     * Gets the name of the icon that should be used for this data source.
     * This icon should be a 16x16 pixel icon.
     */
    public String getIconName();

    /**
     * Gets the property editor for this data source.
     * This is used by the ui dialog to provide properties for a data source.
     */
    public DataSourcePropertyEditor getPropertyEditor();

}
