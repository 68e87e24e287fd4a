/*
 * Shared base for the two-column key and value table models. It holds the column titles and a
 * single editable flag that applies to all cells. It adds by-row key and value shortcuts over
 * getValueAt. Subclasses supply the storage, row count, cell access and positional insert.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import se.pureit.swing.table.PureTableModel;

public abstract class KeyValueTableModel extends PureTableModel {

  private String keyColumnName = "Key";
  private String valueColumnName = "Value";
  private boolean isEditable = true;

  public KeyValueTableModel() {
  }

  public void setColumnNames(String keyColumnName, String valueColumnName) {
    this.keyColumnName = keyColumnName;
    this.valueColumnName = valueColumnName;
    fireTableStructureChanged();
  }

  public Object getKeyAt(int row) {
    return getValueAt(row, 0);
  }

  public Object getValueAt(int row) {
    return getValueAt(row, 1);
  }

  public abstract void addRow(int rowIndex, Object key, Object value);

  public String getColumnName(int column) {
    // Any column other than 0 gets the value title.
    return (column == 0) ? keyColumnName : valueColumnName;
  }

  public int getColumnCount() {
    return 2;
  }

  public boolean isCellEditable(int row, int column) {
    // The same answer is given for every cell, whatever its row or column.
    return isEditable;
  }

  public void setIsEditable(boolean f) {
    isEditable = f;
  }
}
