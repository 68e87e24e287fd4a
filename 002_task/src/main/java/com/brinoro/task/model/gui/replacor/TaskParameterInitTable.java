/*
 * Swing panel that shows task parameters in a sortable, multi-selectable FitTable backed by a
 * TaskParameterTableModel. Callers first pass the selected task nodes to updateModel, which only
 * collects parameters. setScope then fills the visible rows. getSelectedRows maps the table's
 * current selection back to TaskParameter objects.
 */
package com.brinoro.task.model.gui.replacor;

import com.brinoro.task.model.TaskParameter;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.table.SortTableHeaderListener;
import se.pureit.swing.table.SortTableHeaderRenderer;

public class TaskParameterInitTable extends JPanel {

    private TaskParameterTableModel dataModel;
    private FitTable table;

    public TaskParameterInitTable() {
        setLayout(new BorderLayout());
        add(initTable(), BorderLayout.CENTER);
    }

    /**
     * Builds the model and table together so the header renderers and sort listener below are
     * bound to this same model and table.
     */
    private JPanel initTable() {

        JPanel panel = new JPanel(new BorderLayout());

        dataModel = new TaskParameterTableModel();
        table = new FitTable(dataModel);

        // Multiselection enabled
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // All columns sortable controlled by header layout.
        TableColumnModel cm = table.getColumnModel();
        // Every column present at this point gets a sort renderer; columns added to the model
        // later would keep the default header.
        int nCols = cm.getColumnCount();
        for (int col = 0; col < nCols; col++) {
            cm.getColumn(col).setHeaderRenderer(new SortTableHeaderRenderer(dataModel));
        }

        // Table header mouse handling for sorting
        JTableHeader header = table.getTableHeader();
        // One listener object serves both click and motion events, so sorting reacts to header
        // clicks.
        SortTableHeaderListener shl = new SortTableHeaderListener(table);
        header.addMouseListener(shl);
        header.addMouseMotionListener(shl);

        panel.add(table.getScrollPane(), BorderLayout.CENTER);

        return panel;
    }

    /**
     * Must follow updateModel, because only this call replaces the rows the table displays.
     */
    public void setScope(String action) {
        dataModel.setScope(action);
    }

    /**
     * Replaces the collected parameter list; the visible rows stay unchanged until setScope is
     * called.
     */
    public void updateModel(Vector vector) {
        dataModel.updateModel(vector);
    }


    public FitTable getTable() {
        return table;
    }

    /**
     * Returns an empty Vector when nothing is selected; each selected row index is looked up in
     * the model in selection order.
     */
    public Vector getSelectedRows() {
        Vector selectedRows = new Vector();
        int [] allSelected = table.getSelectedRows();
        for(int i = 0;i<allSelected.length;i++) {
            int row = allSelected[i];
            // Skips negative indices, so only real row positions reach the model lookup.
            if(row >=0) {
                TaskParameter parm = dataModel.getSelectedRow(row);
                selectedRows.addElement(parm);
            }
        }
        return selectedRows;
    }

}
