/*
 * Supplies one fixed string: getValue returns the stored constant for every element and operation,
 * and open and close have no state to set up or clear.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.ConstantData;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

/**
 * Constant data source.
 */
public final class ConstantDataSource extends AbstractDataSource implements ConstantData
{
    /**
     * Null until set; in that case getValue and toString return null.
     */
    private String constValue;

	private String[] propertyNames = {"constValue"};

    public ConstantDataSource()
    {
    }

    protected void doOpen() throws DataSourceException
    {

    }

    protected void doClose() throws DataSourceException
    {

    }

    public String getConstValue()
    {
        return constValue;
    }

    public void setConstValue(String constValue)
    {
        this.constValue = constValue;
    }

    public String[] getPropertyNames()
    {
        return propertyNames;
    }

    public String getValue(ElementDescriptor element, OperationDescriptor op)
			throws DataSourceException
	{
		// Element and operation are ignored, so next, previous and random all give the same text.
		return constValue;
	}


    public String getShortDescription()
    {
        return "Defines a constant value.";
    }

    public String getIconName()
    {
        return "DataSourceConstant";
    }

    public DataSourcePropertyEditor getPropertyEditor()
    {
        return new ConstantDataSourcePropertyEditor();
    }

    public String toString()
    {
        return getConstValue();
    }
}
