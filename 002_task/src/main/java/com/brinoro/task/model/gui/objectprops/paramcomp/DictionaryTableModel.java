/*
 * Table model that shows a key-value dictionary as two columns, key and value. Rows are addressed
 * through the dictionary's positional key and value lookups. Each mutation goes to the dictionary
 * first and then fires a table event, so attached views redraw.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.event.TableModelEvent;

import se.pureit.util.KeyValueDictionary;

public class DictionaryTableModel extends KeyValueTableModel {

  /**
   * Every row count and cell read is answered from this dictionary; setDictionary replaces it
   * wholesale.
   */
  protected KeyValueDictionary dictionary;

  public DictionaryTableModel() {
    this(new KeyValueDictionary());
  }

  public DictionaryTableModel(KeyValueDictionary dictionary) {
    setDictionary(dictionary);
  }

  public KeyValueDictionary getDictionary() {
    return dictionary;
  }

  public void setDictionary(KeyValueDictionary dictionary) {
    this.dictionary = dictionary;
    // Announces every current row, 0 to size minus 1, as inserted.
    fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
  }

  public void addRow(Object key, Object value) {
    dictionary.put(key, value);
    // Reports the last row as inserted, measured after the put has grown the size.
    fireTableChanged(new TableModelEvent(this, getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
  }

  public void addRow(int rowIndex, Object key, Object value) {
    // Rowindex (order) is not respected in Dictionary
    dictionary.put(key, value);
    // The position cannot be chosen, so the whole range is reported as inserted.
    fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
  }

  public void removeRow(int row) {
    // Removal is by key, so the key at the row is looked up first.
    Object key = dictionary.getKeyAt(row);
    dictionary.remove(key);
    fireTableRowsDeleted(row, row);
  }

  public int getRowCount() {
    return dictionary.size();
  }

  public Object getValueAt(int row, int column) {
    if(column == 0) {
      return dictionary.getKeyAt(row);
    }
    else if(column == 1) {
      return dictionary.getValueAt(row);
    }
    // Only columns 0 and 1 exist; for example, column 2 throws with the message "2 > 1".
    throw new ArrayIndexOutOfBoundsException(column + " > 1");
  }

  public void setValueAt(Object aValue, int row, int column) {
    Object key;
    if(column == 0) {
      key = dictionary.getKeyAt(row);
      // Key edits go through changeKey, with the old key found by the row position.
      dictionary.changeKey(key, aValue);
    }
    else if(column == 1) {
      key = dictionary.getKeyAt(row);
      dictionary.put(key, aValue);
    }
    else {
      throw new ArrayIndexOutOfBoundsException(column + " > 1");
    }
    fireTableChanged(new TableModelEvent(this, row, row, column));
  }
}
