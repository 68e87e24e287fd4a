/*
 * Edits a TaskSequenceNode: its name, an instance count shown only in read-write mode, and an
 * execution condition. The condition is picked with three radio buttons, and the third one enables
 * a free-text expression field. setObject loads the node with notifications suppressed and sets
 * the expression field's enabled state to match the condition. getObject writes the widget values
 * into the same node and returns it, building the condition from the selected button. Once loading
 * is finished, every edit is reported to the registered callback, including each keystroke in the
 * expression field.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.runtime.ExecCondition;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.util.i18n.I18N;

public class TaskSequenceObjectPanel extends AbstractObjectPanel {
  private JRadioButton execCondNone;
  private JRadioButton execCondAlways;
  private JRadioButton execCondSpecified;
  private JTextField execCondition;
  private ObjectPropsCallback callback;
  private TaskSequenceNode current;
  /**
   * Stays false until setObject finishes, so filling the widgets does not trigger callbacks.
   */
  private boolean informCallback;
  private boolean readWrite;

  private static Icon icon;

  static {
    icon = StdIconFactory.getIconFromCollection("TaskSequence", 2);
  }

  public TaskSequenceObjectPanel() {
    this(true);
  }

  public TaskSequenceObjectPanel(boolean readWrite) {
    super(false);
    informCallback = false;
    this.readWrite = true;
    this.readWrite = readWrite;
    super.init();
  }

  @Override
  protected JComponent initPropsPanel() {
    setHeader(getText("taskSequencePanelTitle"), icon);

    // Components are added as label/field pairs. In read-only mode both the repeats label and its
    // field are skipped, and a blank label later takes the label slot beside the expression field.
    JPanel pan = new JPanel(new AlignLayout());
    pan.add(new JLabel((new StringBuilder()).append(getText("taskSequenceName")).append(":")
        .toString(), 4));
    createNameField();
    pan.add(name);

    if (readWrite) {
      pan.add(new JLabel((new StringBuilder()).append(getText("taskSequenceRepeats")).append(":")
          .toString(), 4));
    }

    // The repeats box is created even when it is not shown, because setObject and getObject read
    // and write it in both modes.
    createRepeatesBox();
    repeats.setToolTipText(getText("taskSeqInstancesInfo"));
    if (readWrite) {
      pan.add(repeats);
    }

    // FlowLayout alignment 0 is LEFT, with no horizontal or vertical gaps, so the three radio
    // buttons sit flush together.
    JPanel condPanel = new JPanel(new FlowLayout(0, 0, 0));
    ButtonGroup execCondGroup = new ButtonGroup();
    execCondNone = new JRadioButton(getText("taskSeq.execConditionNone"));
    execCondNone.setToolTipText(getText("taskSeq.execConditionNone.info"));
    // Each radio listener first updates whether the expression field is enabled, then notifies;
    // all three share this order.
    execCondNone.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkExecCondState();
          notifyCallback();
        }

    });
    execCondGroup.add(execCondNone);
    condPanel.add(execCondNone);

    execCondAlways = new JRadioButton(getText("taskSeq.execConditionAlways"));
    execCondAlways.setToolTipText(getText("taskSeq.execConditionAlways.info"));
    execCondAlways.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkExecCondState();
          notifyCallback();
        }

    });
    execCondGroup.add(execCondAlways);
    condPanel.add(execCondAlways);

    execCondSpecified = new JRadioButton(getText("taskSeq.execConditionSpecified"));
    execCondSpecified.setToolTipText(getText("taskSeq.execConditionSpecified.info"));
    execCondSpecified.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkExecCondState();
          notifyCallback();
        }

    });
    execCondGroup.add(execCondSpecified);
    condPanel.add(execCondSpecified);

    pan.add((new JLabel((new StringBuilder()).append(getText("taskSeq.execCondition")).append(":")
        .toString(), 4)));
    pan.add(condPanel);

    pan.add(new JLabel(""));
    execCondition = new JTextField(20);
    execCondition.setEditable(true);
    execCondition.setToolTipText(getText("taskSeq.execConditionExpr.info"));
    execCondition.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          notifyCallback();
        }
    });
    // Every insert or remove notifies the callback, so each typed character is reported. The
    // ActionListener above adds one more notification when Enter is pressed.
    execCondition.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
          notifyCallback();
        }
        public void insertUpdate(DocumentEvent e) {
          notifyCallback();
        }
        public void removeUpdate(DocumentEvent e) {
          notifyCallback();
        }
    });
    pan.add(execCondition);

    return pan;
  }

  protected void nameChanged() {
    updateHeader();
    notifyCallback();
  }

  protected void repeatsChanged() {
    notifyCallback();
  }

  public void setCallback(ObjectPropsCallback cb) {
    callback = cb;
  }

  private void notifyCallback() {
    if (callback != null && informCallback) {
      callback.propsAction(this);
    }
  }

  private void setInformCallback(boolean state) {
    informCallback = state;
  }

  /**
   * The expression field is enabled only when "specified" is selected. Its text is not cleared
   * when disabled, but getObject ignores it for NONE and ALWAYS.
   */
  private void checkExecCondState() {
    if (execCondNone.isSelected()) {
      execCondition.setEnabled(false);
    } else
    if (execCondAlways.isSelected()) {
      execCondition.setEnabled(false);
    } else {
      execCondition.setEnabled(true);
    }
  }

  /**
   * ExecCondition is compared by identity: only the NONE and ALWAYS constants select their buttons
   * with empty text. Anything else selects "specified" and shows getValue(). setSelected fires no
   * ActionEvent, so checkExecCondState is called explicitly afterwards.
   */
  public void setObject(TaskSequenceNode obj) {
    setInformCallback(false);
    current = obj;
    setNameField(current.getName());
    updateHeader();
    if (getRepeats() >= 0) {
      setRepeats(current.getNoOfInstances());
    }

    ExecCondition execCond = obj.getExecCondition();
    if (execCond == ExecCondition.NONE) {
      execCondNone.setSelected(true);
      execCondition.setText("");
    } else
    if (execCond == ExecCondition.ALWAYS) {
      execCondAlways.setSelected(true);
      execCondition.setText("");
    } else {
      execCondSpecified.setSelected(true);
      execCondition.setText(execCond.getValue());
    }

    checkExecCondState();
    setInformCallback(true);
  }

  /**
   * The expression is trimmed before ExecCondition.create, so "  x > 1 " becomes "x > 1". If no
   * button is selected, the else branch treats the condition as specified.
   */
  public TaskSequenceNode getObject() {
    current.setNoOfInstances(getRepeats());
    current.setName(getNameField());

    if (execCondNone.isSelected()) {
      current.setExecCondition(ExecCondition.NONE);
    } else
    if (execCondAlways.isSelected()) {
      current.setExecCondition(ExecCondition.ALWAYS);
    } else {
      String condString = execCondition.getText().trim();
      current.setExecCondition(ExecCondition.create(condString));
    }

    return current;
  }

  private void updateHeader() {
    setHeader((new StringBuilder()).append(getText("taskSequencePanelTitle")).append(": ")
        .append(getNameField()).toString(), icon);
  }

  /**
   * Keys are used without a prefix, unlike the other panels, which add a panel-specific prefix.
   */
  private String getText(String key) {
    return I18N.getString(getClass(), key);
  }
}
