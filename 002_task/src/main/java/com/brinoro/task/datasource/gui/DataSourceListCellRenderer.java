/*
 * Draws a list cell for either a DataSourceInfo or a DataSource and adds the icon named by a data
 * source instance. For a DataSourceInfo, a new instance is created each time the cell is drawn,
 * only to learn its icon name.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.impl.DataSourceUtil;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceInfo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingConstants;

import se.pureit.swing.icons.StdIconFactory;

/**
 * Data Source Cell Renderer.
 * The renderer shows the data source name with a collection icon.
 */
@SuppressWarnings("serial")
public class DataSourceListCellRenderer extends DefaultListCellRenderer {

	DataSourceListCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Icon icon = null;
		DataSource ds = null;
		// For a type entry, the text stays the DataSourceInfo's own toString; if creation fails,
		// the cell has no icon.
		if (value instanceof DataSourceInfo) {
			try {
				ds = DataSourceUtil.createDataSource((DataSourceInfo)value);
			} catch (DataSourceException dse) {
				// Rendered without an icon
			}
		} else if (value instanceof DataSource) {
			ds = (DataSource) value;
			// A DataSource is shown by its name instead of its toString.
			value = ds.getName();
		}
		if (ds != null) {
			icon = StdIconFactory.getIconFromCollection(ds.getIconName());
		}
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Set after the superclass call, because that call clears the icon for any value that is
		// not itself an Icon.
		setIcon(icon);
		return this;
	}
}
