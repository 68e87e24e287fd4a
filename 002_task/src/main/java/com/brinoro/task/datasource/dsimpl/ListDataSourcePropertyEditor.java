package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;

import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.util.i18n.I18N;

/**
 * The List data source property editor: the values are edited as one comma separated text, in
 * which a comma or backslash inside a value is written \, or \\.
 */
public class ListDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor
{
	private JTextField listDataTF;

	/**
	 * Expects a ListDataSource, since another type fails the cast. addAdditionalFields must have
	 * run first, or listDataTF is null.
	 */
	public void setDataSource(DataSource ds)
	{
		super.setDataSource(ds);

		listDataTF.setText(((ListDataSource)ds).getListData());
	}

	/**
	 * The raw text, with its \, and \\ escapes, goes back to setListData.
	 */
	public void apply()
	{
		super.apply();

		((ListDataSource)dataSource).setListData(listDataTF.getText());
	}

	protected void addAdditionalFields(JPanel panel)
	{
		listDataTF = new JTextField(30);
		addField(panel, getText("list.data.label"), listDataTF, getText("list.data.desc"));
	}

	private static String getText(String key)
	{
		return I18N.getString(ListDataSourcePropertyEditor.class, key);
	}
}
