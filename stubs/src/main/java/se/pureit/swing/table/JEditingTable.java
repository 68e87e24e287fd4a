/*
 * Stand-in for the maker's se.pureit.swing.table JEditingTable, which no registry serves: a table
 * made for editing in place: typing goes into the cell editor, and an edit is committed when the
 * focus leaves the table.
 */
package se.pureit.swing.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JEditingTable extends JTable {

    /** Null arguments get JTable's defaults. */
    public JEditingTable(TableModel model, TableColumnModel columns, ListSelectionModel selection) {
        super(model, columns, selection);
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }
}
