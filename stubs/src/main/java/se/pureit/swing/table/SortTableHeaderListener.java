/*
 * Stand-in for the maker's se.pureit.swing.table SortTableHeaderListener, which no registry
 * serves: put on a table's header, a click on a column sorts the table's PureTableModel by it.
 */
package se.pureit.swing.table;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class SortTableHeaderListener extends MouseInputAdapter {

    private final JTable table;

    public SortTableHeaderListener(JTable table) {
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {
        int column = table.getTableHeader().columnAtPoint(e.getPoint());
        if (SwingUtilities.isLeftMouseButton(e) && column >= 0 && table.getModel() instanceof PureTableModel) {
            ((PureTableModel) table.getModel()).sortByColumn(table.convertColumnIndexToModel(column));
            table.getTableHeader().repaint();
        }
    }
}
