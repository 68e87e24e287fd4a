/*
 * Shows the default data source types of a DataSourceModel in a scrolling JList, with each cell
 * drawn by DataSourceListCellRenderer. Whenever a model is set, its array is wrapped in a new list
 * model and the first entry is selected.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.model.DataSourceInfo;

import java.awt.BorderLayout;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

/**
 * The list of data source types. Uses a JList component and a
 * DataSourceInfoListModel as its model.
 */
@SuppressWarnings("serial")
class DataSourceInfoList extends JPanel {

	private JList list = new JList();
	
	public DataSourceInfoList() {
		super(new BorderLayout());

		list.setCellRenderer(new DataSourceListCellRenderer());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(list);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Exposed so that owners can attach listeners, such as mouse listeners, which this panel does
	 * not forward.
	 */
	public JList getJList() {
		return list;
	}
	
	
	public void setDataSourceModel(DataSourceModel dataSourceModel) {
		if (dataSourceModel != null) {
			list.clearSelection();
			DataSourceInfo[] dsi = dataSourceModel.getDefaultDataSourceInfos();
			list.setModel(new DataSourceInfoListModel(dsi));
			// Selecting the first entry fires the registered selection listeners. On an empty
			// array, JList ignores the index, so nothing is selected.
			list.setSelectedIndex(0);
		}
	}
	
	public Object getSelectedValue() {
		return list.getSelectedValue();
	}
	
	
	public void addListSelectionListener(ListSelectionListener l) {
		list.addListSelectionListener(l);
	}
	
	/**
	 * Implementation of the model of the data source list.
	 */
	class DataSourceInfoListModel extends AbstractListModel {
		/**
		 * Keeps the array reference as given. The model fires no change events, so a new model is
		 * installed rather than changing this one.
		 */
		DataSourceInfo[] dsi;
		DataSourceInfoListModel(DataSourceInfo[] dsi) {
			this.dsi = dsi;
		}
		public int getSize() {
			return dsi.length;
		}
		public Object getElementAt(int i) {
			return dsi[i];
		}
	}

}
