/*
 * Table model that turns a list of task nodes into one row per task parameter, showing the owning
 * node's class name, the display name and the type name. Filling is done in two stages.
 * updateModel gathers every parameter into allParams. setScope then copies a filtered subset into
 * the rows held by the PureTableModel superclass.
 */
package com.brinoro.task.model.gui.replacor;

import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;

import java.util.Enumeration;
import java.util.Vector;

import se.pureit.swing.table.PureTableModel;
import se.pureit.util.i18n.I18N;

/**
 * Table model used by a main table. Sub class to PureTableModel.
 */
class TaskParameterTableModel extends PureTableModel {

    /**
     * Column headers are resolved once, when the class loads, from the localized bundle keys.
     */
    private final static String [] columns = {
        I18N.getString(TaskParameterTableModel.class,"replace.column1"),
        I18N.getString(TaskParameterTableModel.class,"replace.column2"),
        I18N.getString(TaskParameterTableModel.class,"replace.column3")
    };

    /**
     * Full parameter list kept apart from the displayed rows, so setScope can rebuild the rows
     * from it at any time.
     */
    private Vector allParams;

    TaskParameterTableModel() {
        super(columns);
        allParams = new Vector(10);
    }

    /**
     * Always clears first, so passing null leaves an empty list. Each node contributes its own
     * parameters plus one new Iterations parameter. For example, two nodes with three parameters
     * each give eight entries.
     */
    public void updateModel(Vector selectedTasks) {
        allParams.removeAllElements();
        if(selectedTasks != null) {
            Enumeration e = selectedTasks.elements();
            while(e.hasMoreElements()) {
                TaskNode node = (TaskNode) e.nextElement();
                Vector nodeVector = node.getTaskParameters();
                Enumeration e1 = nodeVector.elements();
                while(e1.hasMoreElements()) {
                    TaskParameter parm = (TaskParameter) e1.nextElement();
                    allParams.addElement(parm);
                }

                TaskParameter iterationsParam = new TaskParameter(
                        "Iterations",
                        "Iterations",
                        Integer.class,
                        node);
                allParams.addElement(iterationsParam);
            }
        }
    }

    /**
     * The row index goes straight to the superclass row store, so it must be within the current
     * displayed rows.
     */
    public TaskParameter getSelectedRow(int row) {
        TaskParameter parm = (TaskParameter) super.getRow(row);
        return parm;
    }


    /**
     * An out-of-range row or an unknown column yields the empty string rather than an exception.
     */
    public Object getValueAt(int row, int col) {
        String value = "";
        if (row >= 0 && row < getRowCount()) {
            TaskParameter parm = (TaskParameter) super.getRow(row);

            if (col == 0) {
                value = parm.getTaskNode().getClassName();
            } else if (col == 1) {
                value = parm.getDisplayName();
            } else if (col == 2) {
                value = parm.getParmTypeName();
            }
        }
        return value;
    }

    /**
     * Rebuilds the displayed rows from allParams and drops keyvalue and hash parameters. Four
     * collected parameters, one of them a hash, give three rows.
     */
    public void setScope(String action) {
        super.removeAllRows();

        Vector parmTypeVector = new Vector(10);
        for(int i = 0;i<allParams.size();i++) {
            TaskParameter parm = (TaskParameter) allParams.elementAt(i);
            String parmTypeName = parm.getParmTypeName();

            // Don't add keyvalues or hashes
            if(parmTypeName.equals(TaskParameterReplacor.KEYVALUE_STRING) ||
                    parmTypeName.equals(TaskParameterReplacor.HASH_STRING)) {
                continue;
            }
            parmTypeVector.addElement(parm);
        }

        // Hands the filtered Vector to the superclass as the new row data.
        super.setDataVector(parmTypeVector);

    }


}
