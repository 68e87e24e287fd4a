/*
 * Produces random organisation registration numbers through OrgRegNumberSE, optionally limited to
 * one group and printed with or without a dash. A groupNumber of -1 selects random() over all
 * groups; any other value is passed to random(int). GET_VALUE returns the held number and creates
 * one only when none is held, while the other operations create a new one. Open, close and RESET
 * clear the held number.
 */
package com.brinoro.task.datasource.dsimpl;

import com.ideit.util.OrgRegNumberSE;
import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

/**
 * OrgRegNumber data source may be used to generate random Swedish organisation registration numbers. 
 * 
 * 
 */
public final class OrgRegNumberSEDataSource extends AbstractDataSource
{
	/**
	 * -1 is the marker for no group restriction; the property editor shows it as an empty field.
	 */
	private int groupNumber = -1; // All groups
	private boolean useDash = true;

	private static String[] propertyNames = {"groupNumber", "useDash"};	
	
	// Runtime
	private OrgRegNumberSE current;
	
	public OrgRegNumberSEDataSource()
	{
		super();
	}	
	
	public int getGroupNumber()
	{
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber)
	{
		this.groupNumber = groupNumber;
	}

	public boolean getUseDash()
	{
		return useDash;
	}

	public void setUseDash(boolean useDash)
	{
		this.useDash = useDash;
	}	
	
	public String[] getPropertyNames()
	{
		return propertyNames;
	}

	private void reset()
	{
		current = null;
	}
	
	protected void doOpen() throws DataSourceException
	{
		reset();
	}
	
	protected void doClose() throws DataSourceException
	{
		reset();
	}
	
	public String getValue(ElementDescriptor element, OperationDescriptor op) throws DataSourceException
	{
		switch (op)
		{
			case RESET:					reset(); break;
			
			// Repeated GET_VALUE calls return the same number until a reset or another operation
			// replaces it.
			case GET_VALUE:				if (current == null)
										{
											// New
											if (groupNumber == -1)
												current = OrgRegNumberSE.random();
											else
												current = OrgRegNumberSE.random(groupNumber);
										}
										break;
										
			// Every operation other than RESET and GET_VALUE, including next and previous, draws a
			// new number; there is no history to step back through.
			default:					// New
										if (groupNumber == -1)
											current = OrgRegNumberSE.random();
										else
											current = OrgRegNumberSE.random(groupNumber);
										break;							
		}

		// After RESET current is null, so that call returns null.
		if (current == null)
			return null;
		else
		{
			// useDash chooses between the dashed text and the toStringNoDash form.
			if (useDash)
				return current.toString();
			else
				return current.toStringNoDash();
		}
	}

	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getShortDescription()
	 */	
	public String getShortDescription()
	{
		return "OrgRegNumberSE data source may be used to generate random Swedish organisation registration numbers.";
	}
	
	public String getIconName()
	{
		return "DataSourceOrgNo";
	}	
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getPropertyEditor()
	 */
	public DataSourcePropertyEditor getPropertyEditor()
	{
		return new OrgRegNumberSEDataSourcePropertyEditor();
	}
}
