package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.model.DataSource;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The list of the data source instances of the editor. DataSourceInfoList lists the data source
 * types; this one lists the instances of the model, shown by name with their type's icon.
 */
@SuppressWarnings("serial")
class DataSourceList extends JList {

	private DefaultListModel model = new DefaultListModel();

	public DataSourceList() {
		// The elements must be DataSource objects, since getSelectedDataSource casts them.
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new DataSourceListCellRenderer());
	}

	/**
	 * Replaces the listed instances with the given DataSource objects; nothing is selected after.
	 */
	public void setDataSources(Collection dataSources) {
		clearSelection();
		model.clear();
		for (Iterator i = dataSources.iterator(); i.hasNext();) {
			// The collection must not be null; an empty one leaves the list empty.
			model.addElement(i.next());
		}
	}

	/**
	 * Adds a data source and selects it, so the editor shows its properties at once.
	 */
	public void addDataSource(DataSource ds) {
		model.addElement(ds);
		// true scrolls the list to the new entry.
		setSelectedValue(ds, true);
	}

	public void deleteDataSource(DataSource ds) {
		// Removes the first equal element; an element that is not listed is ignored.
		model.removeElement(ds);
	}

	public DataSource getSelectedDataSource() {
		// Null when nothing is selected.
		return (DataSource) getSelectedValue();
	}
}
