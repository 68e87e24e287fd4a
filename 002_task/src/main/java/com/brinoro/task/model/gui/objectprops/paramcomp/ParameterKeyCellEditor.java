/*
 * Text-field cell editor for key cells that starts on a single click and returns the typed text as
 * a String.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class ParameterKeyCellEditor extends DefaultCellEditor {

  public ParameterKeyCellEditor() {
    super(new JTextField());
    setClickCountToStart(1);
  }

  public Object getCellEditorValue() {
    return ((JTextField)getComponent()).getText();
  }
}
