/*
 * Stand-in for the maker's se.pureit.swing.table PureTableModel, which no registry serves: a
 * table model over a Vector of row objects, whose subclasses give each row's cells in getValueAt.
 * It can sort its rows by the values of one column (see SortTableHeaderListener).
 */
package se.pureit.swing.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class PureTableModel extends AbstractTableModel {

    private String[] columns = new String[0];
    private Vector rows = new Vector();
    private int sortColumn = -1;
    private boolean ascending = true;

    public PureTableModel() {
    }

    public PureTableModel(String[] columns) {
        this.columns = columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
        fireTableStructureChanged();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getRow(int row) {
        return rows.elementAt(row);
    }

    /** Shows the objects of rows, one a row, kept in the order of the last sort if any. */
    public void setDataVector(Vector rows) {
        this.rows = rows;
        if (sortColumn >= 0) {
            sort();
        }
        fireTableDataChanged();
    }

    public void removeRow(int row) {
        rows.removeElementAt(row);
        fireTableRowsDeleted(row, row);
    }

    public void removeAllRows() {
        rows = new Vector();
        fireTableDataChanged();
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    /** Sorts by column, ascending first, the other way round when it is sorted by column already. */
    public void sortByColumn(int column) {
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        sort();
        fireTableDataChanged();
    }

    private void sort() {
        List<Object[]> cells = new ArrayList<Object[]>();
        for (int r = 0; r < rows.size(); r++) {
            cells.add(new Object[] {getValueAt(r, sortColumn), rows.elementAt(r)});
        }
        Comparator<Object[]> order = (a, b) -> compare(a[0], b[0]);
        cells.sort(ascending ? order : order.reversed());
        for (int r = 0; r < cells.size(); r++) {
            rows.setElementAt(cells.get(r)[1], r);
        }
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
