/*
 * Lets the user pick a CSV file and field separator for a FileDataSource, name its columns and
 * preview a few rows. Choosing a file, or pressing Enter in the separator field, calls
 * reloadHeaders. That call writes path and separator straight into the data source, counts the
 * file's columns and rebuilds the element list, then updateModel refreshes the table. Column names
 * are edited in the table header, and ElementHeader copies them into the elements through
 * applyHeaders as soon as editing stops; apply does the same again. The preview button fills the
 * three rows of ElementModel by opening the source and reading values.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import se.pureit.swing.filechooser.FileChooserField;
import se.pureit.swing.table.EditableHeader;
import se.pureit.swing.textfield.LimitTextColumns;
import se.pureit.util.i18n.I18N;

public class FileDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor
{
	// Instance fields
	private FileChooserField pathTF;
	private JTextField fieldSeparatorTF;
	private JTable elementTable;
	private ElementModel elementModel;

	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor#setDataSource(com.brinoro.task.datasource.model.DataSource)
	 */
	public void setDataSource(DataSource ds)
	{
		super.setDataSource(ds);
		
		FileDataSource fds = (FileDataSource)ds;
		
		pathTF.setText(fds.getPath());
		fieldSeparatorTF.setText(fds.getFieldSeparator());
		  
		// Runs only after the superclass has stored the data source, because updateModel builds
		// the table model from it on first use.
		updateModel();
	}

	public void apply()
	{
		super.apply();
		
		FileDataSource fds = (FileDataSource)dataSource;
		fds.setPath(pathTF.getText());
		fds.setFieldSeparator(fieldSeparatorTF.getText());
		
		// The table header names are the element names, so they are written back after path and
		// separator.
		applyHeaders();
	}

	protected void addAdditionalFields(JPanel panel)
	{
		// Path
		pathTF = new FileChooserField(20);
		
		// Listen for a change of file
		pathTF.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{				
				// Read headers according to specified field separator
				try
				{
					reloadHeaders();
					updateModel();
				}
				catch (DataSourceException dse)
				{
					showErrorMessage(getText("error.title"), dse.getMessage());
				}
				
			}	
	    });
		addField(panel, getText("file.path.label"), pathTF, false, getText("file.path.desc"));
		
		// Field separator
		fieldSeparatorTF = new JTextField(2);
		fieldSeparatorTF.setDocument(new LimitTextColumns(2));
		// Listen for a change of field separator -> re-read headers
		fieldSeparatorTF.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{	
				// Read headers according to specified field separator
				try
				{
					reloadHeaders();
					updateModel();
				}
				catch (DataSourceException dse)
				{
					showErrorMessage(getText("error.title"), dse.getMessage());
				}
			}	
	    });		
		addField(panel, getText("file.separator.label"), fieldSeparatorTF, getText("file.separator.desc"));			
	}
	
	protected JPanel createElementPanel()
	{
	    // Create the panel to hold components.
	    JPanel elementPanel = new JPanel(new BorderLayout());
	    elementPanel.setBorder(new TitledBorder(getText("file.elements.title")));    

	    elementTable = new JTable();
	    JScrollPane scrollPane = new JScrollPane(elementTable);
	    // Preferred height is four row heights, which leaves room for the three preview rows and
	    // the header.
	    scrollPane.setPreferredSize(new Dimension(200, elementTable.getRowHeight()*4));
	    elementPanel.add(scrollPane, BorderLayout.CENTER); 

	    JPanel btnPanel = new JPanel(new FlowLayout());
	    
	    JButton reload = new JButton(getText("file.preview.button"));
	    reload.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				reloadData();
			}
	    });
	    btnPanel.add(reload);
	    
	    elementPanel.add(btnPanel, BorderLayout.SOUTH);
	    
	    return elementPanel; 	
	}	
	
	protected void reloadHeaders() throws DataSourceException
	{
		FileDataSource fds = (FileDataSource)dataSource;
		
		// Path and separator go into the data source now, before apply, because countNoOfColumns
		// reads the file through them.
		fds.setPath(pathTF.getText());
		fds.setFieldSeparator(fieldSeparatorTF.getText());
		
		// Find the number of columns in the file
		int nCols = fds.countNoOfColumns();
		// A count of zero or less leaves the existing elements untouched, and only the table is
		// refreshed.
		if (nCols > 0)
		{
			int orgSize = fds.getElementSize();
			
			// Create new headers
			ElementDescriptor[] newElements = new ElementDescriptor[nCols];
			// Existing names are kept by index, and extra columns get the localized header text
			// plus the index. Old names id and name with a three-column file give id, name and the
			// header text followed by 2. Elements beyond the file's column count are dropped.
			for (int i = 0; i < nCols; i++)
			{
				String name = getText("file.column.header") + i;
				
				// Transfer old name if possible
				if (i < orgSize)
				{
					name = fds.getElementName(i);
				}
				
				// Create new ElementDescriptor
				newElements[i] = new ElementDescriptor(name, i);
			}
			
			// Assign new headers
			fds.setElements(newElements);
		}
		
		updateModel();
	}
	
	protected void reloadData()
	{
		try
		{
			reloadHeaders();
			elementModel.initData();
			updateModel();
		}
		catch (DataSourceException dse)
		{
			showErrorMessage(getText("error.title"), dse.getMessage());
		}		
	}
	
	protected void updateModel()
	{
		// The model is created once, from the data source set at that moment, and later calls
		// reuse it.
		if (elementModel == null)
		{
			FileDataSource fds = (FileDataSource)dataSource;
			elementModel = new ElementModel(fds);
			elementTable.setModel(elementModel);
		}
		
		// Fire change
		elementModel.fireTableStructureChanged();
		
		// The structure change makes the table rebuild its columns from the element names. A fresh
		// ElementHeader is then installed over the resulting column model, so its editingStopped
		// hook acts on the new columns.
		TableColumnModel columnModel = elementTable.getColumnModel();
		elementTable.setTableHeader(new ElementHeader(columnModel));
	}
	
	void applyHeaders()
	{
		FileDataSource fds = (FileDataSource)dataSource;
		
		TableColumnModel cm = elementTable.getColumnModel();

		// For each table column an element is added if none exists at that index. A name change
		// notification fires only when the header text differs from the stored name, including a
		// stored name of null, and then the header text is stored.
		for (int i = 0; i < cm.getColumnCount(); i++)
		{
			String oldName = fds.getElementName(i);
			if (oldName == null)
			{
				fds.addElement(new ElementDescriptor(getText("file.column.header") + i, i));
			}
			
			TableColumn col = cm.getColumn(i);
			String newName = (String)col.getHeaderValue();
			
			if (!newName.equals(oldName))
			{
				// Fire notification
				fireElementNameChange(fds.getName(), oldName, newName);
			}
			
			// Assign
			fds.setElementName(i, newName);
		}		
	}
	
	class ElementHeader extends EditableHeader
	{
		public ElementHeader(TableColumnModel columnModel)
		{
			super(columnModel);
		}
		
		/**
		 * Header edits reach the data source as soon as editing ends, not only on apply.
		 */
		public void editingStopped(ChangeEvent e)
		{
			// Chain the call
			super.editingStopped(e);
				
			// Copy new names back to elements
			applyHeaders();			
		}
	}	
	
	/**
	 * Holds three preview rows. Column count and names are read live from the data source's
	 * elements, while cell values are a snapshot filled only by initData.
	 */
	class ElementModel extends AbstractTableModel
	{
		private FileDataSource fds;
		private String[][] data;
		
		int rows = 3;
		
		ElementModel(FileDataSource fds)
		{
			this.fds = fds;
			
			// Check columns, create default headers if needed
			checkColumns();
		}

		public int getColumnCount()
		{
			return fds.getElementSize();
		}
		
		public String getColumnName(int col)
		{
			return fds.getElementName(col);
		}	
		
		public int getRowCount()
		{
			return rows;
		}
		
		/**
		 * Before initData has run, or for a cell outside the snapshot, the cell shows as null.
		 */
		public Object getValueAt(int row, int col)
		{
			if (data != null)
			{
				try
				{
					return data[row][col];
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{
					// Ignore, should not happen.
				}
			}
			return null;
		}
		
		public void initData() throws DataSourceException
		{
			ElementDescriptor[] elements = fds.getElements();
			int cols = elements.length;
			// Values are stored at each element's own index, so the row width is the element
			// count. Three GetNext calls per element give the first three values for that column.
			data = new String[rows][cols];

			fds.open();

			for (int i = 0; i < rows; i++)
			{
				for (int j = 0; j < cols; j++)
				{
					ElementDescriptor ed = elements[j];
					OperationDescriptor od = OperationDescriptor.lookupByName("GetNext");
					String val = fds.getValue(ed, od);
					data[i][ed.getIndex()] = val;
				}
			}

			fds.close();
		}
		
		/**
		 * For any index within the element count whose name is null, a descriptor named col plus
		 * the index is added; named indices are left alone.
		 */
		private void checkColumns()
		{
			// If there is no element descriptor name, we add a default one = col<index>			
			for (int i = 0; i < getColumnCount(); i++)
			{
				String elementName = fds.getElementName(i);
				if (elementName == null)
				{
					fds.addElement(new ElementDescriptor("col" + i, i));
				}
			}
		}
	}
	
	private static String getText(String key)
	{
		return I18N.getString(FileDataSourcePropertyEditor.class, key);
	}
}
