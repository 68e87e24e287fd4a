package com.brinoro.task.datasource;

import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

/**
 * Represents a datasource variable.
 */
public class DataSourceVariable {

	private DataSource ds;
	private ElementDescriptor ed;
	private OperationDescriptor od;

	public DataSourceVariable(DataSource ds, ElementDescriptor ed, OperationDescriptor od) {
		this.ds = ds;
		this.ed = ed;
		this.od = od;
	}


	/**
	 * @see com.brinoro.task.datasource.model.DataSource#getValue(com.brinoro.task.datasource.model.ElementDescriptor, com.brinoro.task.datasource.model.OperationDescriptor)
	 */
	public String getValue()
			throws DataSourceException
	{
		String value;
		try {
			value = ds.getValue(ed, od);
		} catch (DataSourceException dse) {
			throw dse;
		} catch (Throwable t) {
			// Any other failure is wrapped so callers handle only DataSourceException. The cause
			// is kept only as text.
			throw new DataSourceException("Undefined datasource error." + t);
		}
		return value;
	}

	/**
	 * Returns the name of this variable.
	 *
	 * @return the name of this variable
	 */
	public String getName() {
		StringBuilder b = new StringBuilder();
		b.append(ds.getName()).append('.');
		// Without an element descriptor the name has two parts, for example "ds.op". Otherwise it
		// has three.
		if (ed != null) {
			b.append(ed.getName()).append('.');
		}
		b.append(od.getName());
		return b.toString();
	}

	/**
	 * Returns the datasource for this variable.
	 *
	 * @return the datasource for this variable
	 */
	public DataSource getDataSource() {
		return ds;
	}

	/**
	 * Returns the element descriptor or null if this variable does not have any.
	 *
	 * @return the element descriptor or null if this variable does not have any
	 */
	public ElementDescriptor getEd() {
		return ed;
	}

	/**
	 * Returns the operation descriptor.
	 *
	 * @return the operation descriptor
	 */
	public OperationDescriptor getOd() {
		return od;
	}
}
