package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.dsimpl.csv.CSVFileHandler;
import com.brinoro.task.datasource.model.AbstractElementDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

/**
 * File data source may be used to read data from a CSV formatted 
 * external file.
 * 
 */
public final class FileDataSource extends AbstractElementDataSource
{
	/**
	 * Reads values column by column from a CSV file; path and separator are the persisted
	 * properties listed in propertyNames.
	 */
	private String path;
	/**
	 * Default field separator when none has been set.
	 */
	private String fieldSeparator = "%";
	
	// Runtime
	private transient CSVFileHandler fileHandler;
	
	private static String[] propertyNames = {"path", "fieldSeparator"};
	
	public FileDataSource()
	{
		super();
	}

	/**
	 * @return the path
	 */
	public String getPath()
	{
		return path;
	}
	/**
	 * @param path the path to set
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * @return the fieldSeparator
	 */
	public String getFieldSeparator()
	{
		return fieldSeparator;
	}	
	/**
	 * @param fieldSeparator the fieldSeparator to set
	 */
	public void setFieldSeparator(String fieldSeparator)
	{
		this.fieldSeparator = fieldSeparator;
	}	
	
	public String[] getPropertyNames()
	{
		return propertyNames;
	}
	
	/**
	 * @see com.brinoro.task.datasource.model.AbstractElementDataSource#doOpen()
	 */
	protected void doOpen() throws DataSourceException
	{
		// The handler is reused across opens, so reopening keeps the same handler instance.
		if (fileHandler == null)
			fileHandler = new CSVFileHandler();
		
		fileHandler.open(path, fieldSeparator, getElements());
	}

	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.AbstractElementDataSource#doClose()
	 */
	protected void doClose() throws DataSourceException
	{
		// Throws NullPointerException if close is called before any open has created the handler.
		fileHandler.close();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getValue(com.brinoro.task.datasource.model.ElementDescriptor, com.brinoro.task.datasource.model.OperationDescriptor)
	 */
	public String getValue(ElementDescriptor element, OperationDescriptor op) throws DataSourceException
	{
		// Every operation reads a named column, so a missing element is rejected before any file
		// access.
		if (element == null)
			throw new DataSourceException("No element specified for data source: " + getName());
			
		switch(op)
		{
			// RESET moves the cursor for this column only and returns an empty string rather than
			// a value.
			case RESET:			fileHandler.reset(element.getName());
								return "";
								
			case GET_VALUE:		return fileHandler.getValue(element.getName());
			
			case GET_NEXT_VALUE: return fileHandler.getNextValue(element.getName());
			
			case GET_PREVIOUS_VALUE: return fileHandler.getPreviousValue(element.getName());

			case GET_RANDOM_VALUE: return fileHandler.getRandomValue(element.getName());
			
			// Any operation not listed above is reported as unsupported instead of being ignored.
			default:			throw new DataSourceException("Operation: " + op.getVisualName() + " is not supported");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getShortDescription()
	 */	
	public String getShortDescription()
	{
		return "File data source may be used to read data from a CSV formatted external file.";
	}
	
	public String getIconName()
	{
		return "DataSourceFile";
	}	
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getPropertyEditor()
	 */
	public DataSourcePropertyEditor getPropertyEditor()
	{
		return new FileDataSourcePropertyEditor();
	}
	
	/**
	 * Count the number of columns in the file, opening the data source first
	 * if it has not been opened yet.
	 * 
	 * @return the number of columns
	 * @throws DataSourceException if the data source could not be opened
	 */
	public int countNoOfColumns() throws DataSourceException
	{
		// Opens only when no handler exists yet; after a close the handler is kept, so a later
		// call uses it without reopening.
		if (fileHandler == null)
			open();
		
		return fileHandler.getNoOfColumns();
	}	
}
