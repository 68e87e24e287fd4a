/*
 * Stand-in for the maker's se.pureit.swing.table EditableHeader, which no registry serves: a table
 * header whose column names are edited in place. A double click opens a text field on the column;
 * Enter or leaving it stores the text as the column's header value, Escape drops it.
 */
package se.pureit.swing.table;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EditableHeader extends JTableHeader implements CellEditorListener {

    private final JTextField field = new JTextField();
    private final DefaultCellEditor editor = new DefaultCellEditor(field);
    private TableColumn editingColumn;

    public EditableHeader(TableColumnModel columnModel) {
        super(columnModel);
        editor.addCellEditorListener(this);
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        field.getActionMap().put("cancel", new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                editor.cancelCellEditing();
            }
        });
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                editor.stopCellEditing();
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && column >= 0) {
                    editColumn(column);
                }
            }
        });
    }

    private void editColumn(int column) {
        editor.stopCellEditing();
        editingColumn = getColumnModel().getColumn(column);
        editor.getTableCellEditorComponent(getTable(), editingColumn.getHeaderValue(), true, -1, column);
        add(field);
        field.setBounds(getHeaderRect(column));
        field.selectAll();
        field.requestFocusInWindow();
        repaint();
    }

    public void editingStopped(ChangeEvent e) {
        if (editingColumn != null) {
            editingColumn.setHeaderValue(editor.getCellEditorValue());
        }
        editingCanceled(e);
    }

    public void editingCanceled(ChangeEvent e) {
        editingColumn = null;
        remove(field);
        repaint();
    }
}
