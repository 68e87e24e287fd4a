/*
 * Edits an organisation number data source's group and dash setting. An empty group field stands
 * for -1, meaning no group restriction, in both directions. setDataSource shows -1 as empty text,
 * and apply turns empty or null text back into -1; any other text is stored as the field's integer
 * value.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.util.i18n.I18N;

public class OrgRegNumberSEDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor
{
	private IntegerTextField groupF;
	private JCheckBox useDashCBx;
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor#setDataSource(com.brinoro.task.datasource.model.DataSource)
	 */
	public void setDataSource(DataSource ds)
	{
		super.setDataSource(ds);
		
		OrgRegNumberSEDataSource ods = (OrgRegNumberSEDataSource)dataSource;
		
		// Group
		if (ods.getGroupNumber() == -1)
			groupF.setText("");
		else
			groupF.setText("" + ods.getGroupNumber());
		
		// Use dash
		useDashCBx.setSelected(ods.getUseDash());
	}

	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor#apply()
	 */
	public void apply()
	{
		super.apply();
		
		OrgRegNumberSEDataSource ods = (OrgRegNumberSEDataSource)dataSource;

		// Group
		if (groupF.getText() == null ||
			groupF.getText().equals(""))
		{
			ods.setGroupNumber(-1);	
		}
		else
		{
			ods.setGroupNumber(groupF.getIntValue());	
		}
		
		// Use dash
		ods.setUseDash(useDashCBx.isSelected());
	}

	protected void addAdditionalFields(JPanel panel)
	{
		groupF = new IntegerTextField(1);
		addField(panel, getText("org.group.label"), groupF, getText("org.group.desc"));
		
		useDashCBx = new JCheckBox();
		// Starts checked, matching the data source's default useDash of true, until setDataSource
		// overwrites it.
		useDashCBx.setSelected(true);
		addField(panel, getText("org.dash.label"), useDashCBx, getText("org.dash.desc"));
	}
	
	private static String getText(String key)
	{
		return I18N.getString(OrgRegNumberSEDataSourcePropertyEditor.class, key);
	}
}
