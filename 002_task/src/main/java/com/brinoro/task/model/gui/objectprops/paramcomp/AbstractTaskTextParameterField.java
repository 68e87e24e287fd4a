/*
 * Text-based parameter editor. A subclass-supplied text component fills the centre of the panel,
 * and its text is stored into the parameter as the value, with an empty string stored as null.
 * When the component is a single-line JTextField, pressing Enter commits the text and then redraws
 * it from the parameter.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public abstract class AbstractTaskTextParameterField extends AbstractTaskParameterComponent {

  protected JTextComponent textComp;

  public AbstractTaskTextParameterField() {
    // This is an overridable call made from the constructor, so a subclass override runs before
    // that subclass's own field initialisers.
    textComp = createEditTextField();
    if (textComp instanceof JTextField) {
      final JTextField tf = (JTextField)textComp;
      tf.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setValue(tf.getText());
          setDisplayValue();
        }
      });
    }
    add(textComp, BorderLayout.CENTER);
  }

  protected abstract JTextComponent createEditTextField();

  public void setToolTip(String tip) {
    setToolTipText(tip);
    textComp.setToolTipText(tip);
  }

  public void setReadWrite(boolean isReadWrite) {
    if(!taskParm.isEditable() || !isReadWrite) {
      textComp.setEditable(false);
    }
  }

  public void setDisplayValue() {
    textComp.setText(taskParm.getValue() == null ? "" : taskParm.getValue().toString());
    updateIcon();
  }

  public void setValue(Object newVal) {
    Object value = newVal;
    // For example, "" becomes null, so clearing the field clears the parameter instead of storing
    // an empty string; non-String values pass unchanged.
    if(value instanceof String) {
      if(((String)value).length() == 0)
        value = null;
    }
    super.setValue(value);
  }

  public TaskParameter getTaskParameter() {
    // Flushes the current text into the parameter first, so callers get what is typed even when
    // Enter was never pressed.
    setValue(textComp.getText());
    return taskParm;
  }

  protected boolean doValidateInputString (String value) {
    if(value.length() == 0)
      return true;
    if(value.startsWith("$"))
      return true;
    return false;
  }
}
