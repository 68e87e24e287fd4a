/*
 * Returns random UUID strings from UUID.randomUUID. GET_VALUE reuses the last UUID and creates one
 * only when none is held, while next, previous and random each create a new one. RESET clears it,
 * and that call returns null. An operation not named in the switch leaves the last value as it is.
 * Open and close do nothing, so the value survives them.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.util.UUID;

/**
 * Unique data source generates a 16-byte unique number (UUID/GUID format).
 * 
 */
public final class UniqueDataSource extends AbstractDataSource
{
	/**
	 * Null until the first value is requested, and again after RESET.
	 */
	private UUID lastValue = null;
	
	public UniqueDataSource()
	{
		super();
	}	
	
	protected void doOpen() throws DataSourceException
	{
		// Noop
	}
	
	protected void doClose() throws DataSourceException
	{
		// Noop
	}

	public String[] getPropertyNames()
	{
		// Returns null rather than an empty array.
		return null;
	}
	
	public String getValue(ElementDescriptor element, OperationDescriptor op) throws DataSourceException
	{
		switch(op)
		{
			case RESET:			lastValue = null; break;
			
			case GET_VALUE:		if (lastValue == null) lastValue = getUID();
								break;
			
			case GET_NEXT_VALUE: // Always generate a new uid.
								lastValue = getUID();
								break;
			
			case GET_PREVIOUS_VALUE: // Always generate a new uid.
								lastValue = getUID();
								break;

			case GET_RANDOM_VALUE: // Always generate a new uid.
								lastValue = getUID();
								break;	
		}
		
		if (lastValue == null)
			return null;
		return lastValue.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getShortDescription()
	 */	
	public String getShortDescription()
	{
		return "Unique data source generates a 16-byte unique number (UUID/GUID format).";
	}
	
	public String getIconName()
	{
		return "DataSourceUnique";
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getPropertyEditor()
	 */
	public DataSourcePropertyEditor getPropertyEditor()
	{
		return new UniqueDataSourcePropertyEditor();
	}	
	
	private UUID getUID()
	{
		return UUID.randomUUID();
	}
}
