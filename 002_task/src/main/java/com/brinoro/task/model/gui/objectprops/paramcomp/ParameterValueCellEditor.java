/*
 * Acts as the table cell editor for parameter values, and the editing component is the cell panel
 * itself. Editing can start from any event. Enter in the text field, or stopCellEditing, notifies
 * each registered listener that editing stopped, and cancelCellEditing notifies them that it was
 * cancelled. The value handed back to the table is always the field's text.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Editor for parameter value cells: the editable cell panel (text field and parameter generator
 * button) is its own editor component. Editing starts after a single click, Enter stops it, and
 * the field's text is the new value.
 */
class ParameterValueCellEditor extends ParameterValueCellPanel implements TableCellEditor {

  ParameterValueCellEditor(TaskObjectPanel taskObjPanel) {
    super(taskObjPanel, true);
    // Enter in the text field fires this action and ends the edit.
    textField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopCellEditing();
      }
    });
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {
    // The panel is loaded with the cell's value and shows it, and the panel itself is returned as
    // the editing component.
    setValue(value);
    setDisplayValue();
    return this;
  }

  /**
   * The result is the text as typed, whatever type the value had when editing started.
   */
  public Object getCellEditorValue() {
    return textField.getText();
  }

  /**
   * Accepting every event is what lets a single click start editing.
   */
  public boolean isCellEditable(EventObject e) {
    return true;
  }

  public boolean shouldSelectCell(EventObject e) {
    return true;
  }

  /**
   * Any text is accepted, so stopping never fails.
   */
  public boolean stopCellEditing() {
    fireEditing(true);
    return true;
  }

  public void cancelCellEditing() {
    fireEditing(false);
  }

  public void addCellEditorListener(CellEditorListener l) {
    listenerList.add(CellEditorListener.class, l);
  }

  public void removeCellEditorListener(CellEditorListener l) {
    listenerList.remove(CellEditorListener.class, l);
  }

  /**
   * One ChangeEvent is shared by all the listeners. The flag chooses editingStopped or
   * editingCanceled.
   */
  private void fireEditing(boolean stopped) {
    ChangeEvent e = new ChangeEvent(this);
    for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
      if (stopped)
        l.editingStopped(e);
      else
        l.editingCanceled(e);
    }
  }
}
