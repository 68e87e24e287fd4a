/*
 * Shows a counter data source's start, stop, increment and format in a form and writes them back.
 * setDataSource fills the fields from the source and apply copies them into it, each after the
 * superclass has done its own part. addAdditionalFields must have built the fields before either
 * of those runs. A stop of Long.MAX_VALUE - 1 is shown as the text INF and read back from it, so
 * the stop field is a plain text field rather than a numeric one.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;

import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.textfield.LongTextField;
import se.pureit.util.i18n.I18N;

public class CounterDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor
{
	private LongTextField startTF;
	private JTextField stopTF;
	private LongTextField incrementTF;
	private JTextField formatTF;
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor#setDataSource(com.brinoro.task.datasource.model.DataSource)
	 */
	public void setDataSource(DataSource ds)
	{
		super.setDataSource(ds);
		
		CounterDataSource cds = (CounterDataSource)ds;
		
		startTF.setText("" + cds.getStart());
		
		// Stop INF ?
		if (cds.getStop() == Long.MAX_VALUE - 1)
			stopTF.setText("INF");
		else
			stopTF.setText("" + cds.getStop());
			
		incrementTF.setText("" + cds.getIncrement());
		formatTF.setText("" + cds.getFormatStr());
	}

	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor#apply()
	 */
	public void apply()
	{
		super.apply();
		
		CounterDataSource cds = (CounterDataSource)dataSource;

		cds.setStart(startTF.getLongValue());
		
		// Stop INF ?
		if (stopTF.getText().equals("INF"))
			cds.setStop(Long.MAX_VALUE - 1);
		else
		{
			// Text that is neither INF nor a parsable long, such as "10x" or an empty field, is
			// stored as unbounded, and the field is rewritten to INF so the form matches what was
			// stored.
			try
			{
				cds.setStop(Long.parseLong(stopTF.getText()));
			}
			catch (NumberFormatException e)
			{
				cds.setStop(Long.MAX_VALUE - 1);
				stopTF.setText("INF");
			}
		}
			
		cds.setIncrement(incrementTF.getLongValue());
		// Surrounding whitespace is trimmed from the format string before it is stored.
		cds.setFormatStr(formatTF.getText().trim());
	}

	/**
	 * Constructor for CounterDataSourcePropertyEditor.
	 */
	public CounterDataSourcePropertyEditor()
	{
		super();
	}
	
	protected void addAdditionalFields(JPanel panel)
	{
		startTF = new LongTextField(19);
		addField(panel, getText("counter.start.label"), startTF, getText("counter.start.desc"));
		
		stopTF = new JTextField(19);
		addField(panel, getText("counter.stop.label"), stopTF, getText("counter.stop.desc"));

		incrementTF = new LongTextField(8);
		addField(panel, getText("counter.increment.label"), incrementTF, getText("counter.increment.desc"));
		
		formatTF = new JTextField(19);
		addField(panel, getText("counter.format.label"), formatTF, getText("counter.format.desc"));
	}
	
	private static String getText(String key)
	{
		return I18N.getString(CounterDataSourcePropertyEditor.class, key);
	}
}
