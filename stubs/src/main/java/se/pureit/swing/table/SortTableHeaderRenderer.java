/*
 * Stand-in for the maker's se.pureit.swing.table SortTableHeaderRenderer, which no registry
 * serves: the header's own renderer, with the look and feel's sort arrow on the column that the
 * PureTableModel is sorted by.
 */
package se.pureit.swing.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class SortTableHeaderRenderer implements TableCellRenderer {

    private final PureTableModel model;

    public SortTableHeaderRenderer(PureTableModel model) {
        this.model = model;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component c = table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (c instanceof JLabel && model.getSortColumn() == table.convertColumnIndexToModel(column)) {
            ((JLabel) c).setIcon(UIManager.getIcon(model.isAscending() ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
        }
        return c;
    }
}
