/*
 * Lets the user pick a data source type from a list, shows its short description wrapped into
 * lines, and hands a new instance of the chosen type to a DataSourceEditor. The type list is
 * filled by setDataSourceModel. Selecting an entry builds a throwaway instance only to read its
 * description. The Add action or a double click builds another instance and passes it to the
 * editor. The dialog is built on the first showInDialog call and is afterwards only hidden and
 * shown, so the panel and its list keep their state between uses.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.impl.DataSourceUtil;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.pureit.swing.util.MultiLineLabel;
import se.pureit.swing.util.PureJDialog;

/**
 * Panel for creating a new DataSource instance.
 */
@SuppressWarnings("serial")
public class DataSourceCreatePanel extends JPanel {

	/**
	 * Replaced on each showInDialog call; it receives the instances created by doAdd.
	 */
	private DataSourceEditor editor;
	private PureJDialog dialog;
	private DataSourceInfoList dataSourceList;	
	private MultiLineLabel description;
	private DataSourceModel dataSourceModel;
	
	/** Maximum width of description */
	private static final int MAX_DESCR_WIDTH = 30;
	
	public DataSourceCreatePanel() {
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.CENTER);		
	}
	
	public void setDataSourceModel(DataSourceModel dataSourceModel) {
		this.dataSourceModel = dataSourceModel;
		dataSourceList.setDataSourceModel(dataSourceModel);
	}

	
	/**
	 * The created instance may be null when the type could not be built;
	 * DataSourceEditor.addDataSource returns early on null, so nothing is added, but the dialog is
	 * still hidden.
	 */
	protected void doAdd() {
		DataSourceInfo dsi = (DataSourceInfo) dataSourceList.getSelectedValue();
		DataSource ds = createDataSource(dsi);
		editor.addDataSource(ds);
		doCancel();
	}
	
	/**
	 * Only hides the dialog, so the next showInDialog call can reuse it.
	 */
	protected void doCancel() {
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}
	
	protected void doShowDescription() {
		DataSourceInfo dsi = (DataSourceInfo) dataSourceList.getSelectedValue();
		if (dsi != null) {
			// A new instance is built on each selection change, because the description comes from
			// the instance rather than from its DataSourceInfo.
			DataSource ds = createDataSource(dsi);
			setDescription( ds.getShortDescription() );
		}
	}
	
	/**
	 * Wraps the given text into lines of at most MAX_DESCR_WIDTH characters
	 * and shows it in the description label.
	 */
	private void setDescription(String text) {
		
		getFontMetrics(description.getFont());
		description.getSize();
		int dummyw = MAX_DESCR_WIDTH;
		// Splits on spaces and newlines and adds one space after each word. The pending line is
		// flushed before a word that would push it past the limit. Example: with "alpha beta " (11
		// chars) pending, a 20-character word gives 31 > 30, so the pending line ends and the word
		// starts the next one.
		StringTokenizer st = new StringTokenizer(text, " \n");
		StringBuffer all = new StringBuffer();
		StringBuffer line = new StringBuffer();
		while(st.hasMoreTokens()) {
			String word = st.nextToken().trim();
			int wordLen = word.length();
			if (line.length() + wordLen > dummyw) {
				all.append(line.toString()).append("\n");
				line.setLength(0);
			}
			line.append(word).append(" ");
		}
		// Flushes the last partial line, which gets no trailing newline.
		if (line.length() > 0) {
			all.append(line.toString());
		}
		description.setText(all.toString());
	}
	
	
	private DataSource createDataSource(DataSourceInfo dsi) {
		DataSource ds = createDataSourceInstance(dsi);
		return ds;		
	}
	
	
	/**
	 * Create an instance of a data source from the given DataSourceInfo instance.
	 * @param dsi the data source info
	 * @return the new data source, or null if it could not be created
	 */
	protected DataSource createDataSourceInstance(DataSourceInfo dsi) {
		// Returns null after printing the stack trace when DataSourceUtil throws
		// DataSourceException, so callers must expect null.
		DataSource ds = null;
		try {
			ds = DataSourceUtil.createDataSource(dsi);
		} catch (DataSourceException ex) {
			ex.printStackTrace();
		}
		return ds;
	}

	public void showInDialog(DataSourceEditor editor) {
		this.editor = editor;
		// Only the first call builds and positions the dialog; later calls just show it again.
		if (dialog == null) {
			createDialog(editor, true);
			dialog.packAndSetLocation();
		}
		dialog.setVisible(true);
	}
	
	private void createDialog(Component parent, boolean modal) {
		Action okAction = new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
				doAdd();
			}
		};
		Action cancelAction = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		};

		dialog = new PureJDialog(parent, "Add Data Source", modal, this, okAction, cancelAction);
	}
	
	private JPanel createMainPanel() {	
		JPanel panel = new JPanel(new BorderLayout());
		dataSourceList = new DataSourceInfoList();
		dataSourceList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				doShowDescription();
			}
		});
		// A double click adds the selected type directly, the same as pressing Add.
		dataSourceList.getJList().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					doAdd();
				}
			}
		});

		dataSourceList.setBorder(new TitledBorder("Data Source Type"));
		panel.add(dataSourceList, BorderLayout.CENTER);
		description = new MultiLineLabel();
		description.setBorder(new TitledBorder("Description"));
		panel.add(description, BorderLayout.SOUTH);
		return panel;
	}
	
	
}
