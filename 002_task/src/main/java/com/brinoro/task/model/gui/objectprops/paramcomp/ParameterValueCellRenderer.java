/*
 * Paints a parameter value in a JTable cell, reusing this one panel for every cell.
 * getTableCellRendererComponent chooses colors from selection state, the table or UIManager focus
 * settings, applies them to the panel and both labels, sets a border, and only then calls
 * setDisplayValue. Colors given through setForeground/setBackground are kept as unselected
 * defaults, while the doSet methods repaint without touching them.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Default renderer for parameter value cell
 */
class ParameterValueCellRenderer extends ParameterValueCellPanel implements TableCellRenderer {

	// ========================================================================

	protected static Border noFocusBorder;
	/**
	 * Defaults for unselected cells; null means the table's own colors are used.
	 */
	private Color unselectedForeground;
	private Color unselectedBackground;

	// ========================================================================

	/**
	 * Create new instance.
	 */
	ParameterValueCellRenderer(TaskObjectPanel taskObjPanel) {
		super(taskObjPanel, false);
		// Shared static border, replaced by an equal one with each new renderer.
		noFocusBorder = BorderFactory.createEmptyBorder(1, 2, 1, 2);

		// Labels must be opaque so the cell colors are painted
		textLbl.setOpaque(true);
		parLbl.setOpaque(true);

		parLbl.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));

		setBorder(noFocusBorder);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		// Remembered so unselected rows fall back to it.
		unselectedForeground = c;
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		unselectedBackground = c;
	}

	public void updateUI() {
		super.updateUI();
		// Clearing the stored defaults after a look-and-feel change makes unselected cells follow
		// the table again.
		setForeground(null);
		setBackground(null);
	}

	public void doSetForeground(Color fg) {
		// Calls super directly so the stored unselected color is kept; the opaque labels need the
		// same color since they cover the panel.
		super.setForeground(fg);
		textLbl.setForeground(fg);
		parLbl.setForeground(fg);
	}

	public void doSetBackground(Color bg) {
		super.setBackground(bg);
		textLbl.setBackground(bg);
		parLbl.setBackground(bg);
	}

	public Component getTableCellRendererComponent(JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row, int column) {

		// Stored first so setDisplayValue, run last, sees this cell's value.
		currValue = value;
		if (isSelected) {
			doSetForeground(table.getSelectionForeground());
			doSetBackground(table.getSelectionBackground());
		} else {
			doSetForeground(unselectedForeground != null ?
							unselectedForeground : table.getForeground());
			doSetBackground(unselectedBackground != null ?
							unselectedBackground : table.getBackground());
		}

		textLbl.setFont(table.getFont());

		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			// Focus colors replace the others only for editable cells; a read-only focused cell
			// still gets the focus border.
			if (table.isCellEditable(row, column)) {
				doSetForeground(UIManager.getColor("Table.focusCellForeground"));
				doSetBackground(UIManager.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(noFocusBorder);
		}

		setDisplayValue();

		// The same instance serves every cell, so each property must be reset on every call.
		return this;
	}
}
