package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.model.DataSource;

import java.awt.Component;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of available data sources.
 * Works by copying the current data sources in the owner DataSourceModel
 * into a combo model; the renderer shows their names.
 */
@SuppressWarnings("serial")
public class DataSourceComboBox extends JComboBox {

	public DataSourceComboBox() {
		setRenderer(new DataSourceCellRenderer());
	}

	public void setDataSourceModel(DataSourceModel model) {
		// A null model leaves the current combo model as it is.
		if (model != null) {
			Collection c = model.getDataSources();
			// The combo holds a snapshot; data sources added to the model later do not appear
			// until this is called again.
			ComboBoxModel cbm = new DefaultComboBoxModel(c.toArray());
			setModel(cbm);
		}
	}

	/**
	 * The cell renderer for DataSourceComboBox.
	 */
	class DataSourceCellRenderer extends DefaultListCellRenderer {

		/**
		 * Return the name which should be displayed by the renderer.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// A null value, such as an empty selection, renders as an empty string.
			String name = "";
			if (value != null) {
				DataSource ds = (DataSource) value;
				name = ds.getName();
			}
			return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
		}
	}

}
