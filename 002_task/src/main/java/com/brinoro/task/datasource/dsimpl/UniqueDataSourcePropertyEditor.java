/*
 * Property editor for the unique data source; it adds no fields of its own and leaves the form to
 * the superclass.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;

import javax.swing.JPanel;

public class UniqueDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor
{
	/**
	 * Constructor
	 */
	public UniqueDataSourcePropertyEditor()
	{
		super();
	}

	protected void addAdditionalFields(JPanel panel)
	{
		// No additional fields
	}
}
