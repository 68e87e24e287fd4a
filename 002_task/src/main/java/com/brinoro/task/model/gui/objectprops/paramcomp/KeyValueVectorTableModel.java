/*
 * Table model over an ordered key-value vector, shown as two columns, with a true positional
 * insert. Because of that insert, rows can be moved by removing them and re-inserting them
 * elsewhere. Each change goes to the vector and then fires a table event.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.api.KeyValueVector;

import javax.swing.event.TableModelEvent;

public class KeyValueVectorTableModel extends KeyValueTableModel {

  protected KeyValueVector vector;

  public KeyValueVectorTableModel() {
    this(new KeyValueVector());
  }

  public KeyValueVectorTableModel(KeyValueVector vector) {
    setVector(vector);
  }

  public KeyValueVector getVector() {
    return vector;
  }

  public void setVector(KeyValueVector vector) {
    this.vector = vector;
    // Announces every current row, 0 to size minus 1, as inserted.
    fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
  }

  public void addRow(Object key, Object value) {
    vector.addKeyValue(key, value);
    // The pair is appended, so the inserted row is the last one: a size of 3 after the add reports
    // row 2.
    fireTableChanged(new TableModelEvent(this, getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
  }

  public void addRow(int rowIndex, Object key, Object value) {
    vector.insertKeyValueAt(key, value, rowIndex);
    // Only the requested row is reported, because the vector keeps the order it was given.
    fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
  }

  public void removeRow(int row) {
    vector.removeKeyValueAt(row);
    fireTableRowsDeleted(row, row);
  }

  public int getRowCount() {
    return vector.size();
  }

  public Object getValueAt(int row, int column) {
    if(column == 0) {
      return vector.keyAt(row);
    }
    else if(column == 1) {
      return vector.valueAt(row);
    }
    // Only columns 0 and 1 exist; any other index throws.
    throw new ArrayIndexOutOfBoundsException(column + " > 1");
  }

  public void setValueAt(Object aValue, int row, int column) {
    if(column == 0) {
      vector.setKeyAt(aValue, row);
    }
    else if(column == 1) {
      vector.setValueAt(aValue, row);
    }
    else {
      throw new ArrayIndexOutOfBoundsException(column + " > 1");
    }
    // Fires a single-cell update for the edited row and column.
    fireTableChanged(new TableModelEvent(this, row, row, column));
  }
}
