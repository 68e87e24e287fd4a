/*
 * Table-cell panel for a parameter value, shown either as an editable text field with a dots
 * button or as a read-only label with a dots label. It keeps its own value in currValue, separate
 * from the text shown. setDisplayValue copies the value into the text, and
 * insertParamGeneratorString splices generator text into the field and copies the field text back
 * into the value. Generator queries go to the task object panel, and the dots part is shown only
 * while a generator is defined there.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ParameterValueCellPanel extends JPanel implements TaskParameterComponent {

  protected TaskObjectPanel taskObjectPanel;
  protected JTextField textField;
  protected JLabel textLbl;
  protected ParameterButton parBtn;
  protected ParameterLabel parLbl;
  protected Object currValue;

  /**
   * The editable flag decides which pair exists: textField with parBtn, or textLbl with parLbl.
   * The other is left null, and the accessors below branch on that.
   */
  ParameterValueCellPanel(TaskObjectPanel taskObjPanel, boolean editable) {
    super(new BorderLayout());
    taskObjectPanel = taskObjPanel;

    if (editable) {
      textField = new JTextField();
      add(textField, BorderLayout.CENTER);
      parBtn = new ParameterButton();
      parBtn.setMargin(new Insets(2,8,2,8));
      parBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Passes this panel itself to the task object panel.
          taskObjectPanel.showParamMethodsPanel(ParameterValueCellPanel.this);
        }
      });
      add(parBtn, BorderLayout.EAST);
    }
    else {
      textLbl = new JLabel("");
      add(textLbl, BorderLayout.CENTER);
      parLbl = new ParameterLabel(textLbl);
      add(parLbl, BorderLayout.EAST);
    }
  }

  /**
   * Focus goes to the inner text field; a read-only cell ignores the request.
   */
  public void requestFocus() {
    if (textField != null) {
      textField.requestFocus();
    }
  }

  public boolean isFocusTraversable() {
    // The panel itself is never a focus stop, only its inner field.
    return false;
  }

  protected String getText() {
    if (textField != null)
      return textField.getText();
    return textLbl.getText();
  }

  protected void setText(String text) {
    if (textField != null)
      textField.setText(text);
    else
      textLbl.setText(text);
  }

  public Object getValue() {
    return currValue;
  }

  public void setValue(Object value) {
    currValue = value;
  }

  public void insertParamGeneratorString(String value) {
    if(textField != null) {
      // Replaces any selected text, or inserts at the caret; read-only cells ignore the call.
      textField.replaceSelection(value);
      setValue(textField.getText());
    }
  }

  public void setDisplayValue() {
    // Shows an empty text if the value is null.
    Object value = getValue();
    setText(value == null ? "" : value.toString());
    updateIcon();
  }

  void updateIcon() {
    if(useParameterGenerator()) {
      if(parBtn != null) {
        // Removing and then re-adding keeps a single copy at the east edge, whether or not it was
        // already shown.
        remove(parBtn);
        add(parBtn, BorderLayout.EAST);
        parBtn.setPaintCheck(hasParameterGeneratorDefined());
      }
      else if(parLbl != null) {
        remove(parLbl);
        add(parLbl, BorderLayout.EAST);
        parLbl.setPaintCheck(hasParameterGeneratorDefined());
      }
    }
    else {
      // With no generator defined, the dots part is taken out, so the text fills the whole cell.
      if(parBtn != null) {
        remove(parBtn);
      }
      else if(parLbl != null) {
        remove(parLbl);
      }
    }
  }

  public TaskParameter getTaskParameter() {
    return null;
  }

  public boolean hasParameterGeneratorDefined() {
    return taskObjectPanel.containsParameterGeneratorParam(getValue());
  }

  public boolean useParameterGenerator() {
    return taskObjectPanel.isParameterGeneratorDefined();
  }

}
