/*
 * Edits the three RuntimeSettingsTask parameters through one row of radio buttons per setting.
 * initComponents builds the rows, and the button arrays it fills must exist before
 * initTaskParameter or applyTaskParameter runs. Loading maps each stored int onto a selected
 * button, and applying maps the selected button back to an int. Default stands for -1, the value
 * the task treats as "unchanged". Parameters with other names are ignored in both directions.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Custom parameter editor for a RuntimeSettingsTask, letting each setting be chosen with
 * radio buttons.
 */
public class RuntimeSettingsTaskParameterEditor extends AbstractTaskCustomParameterEditor {

  private JRadioButton[] countBytesButtons;
  private JRadioButton[] logLevelButtons;
  private JRadioButton[] stopOnErrorButtons;

  protected void initComponents() {
    JPanel tmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // Each row gets its own ButtonGroup, so only one choice per setting can be selected. Default
    // starts selected, so a new task changes nothing.
    ButtonGroup group = new ButtonGroup();
    countBytesButtons = new JRadioButton[3];
    countBytesButtons[0] = new JRadioButton("Default");
    countBytesButtons[0].setSelected(true);
    group.add(countBytesButtons[0]);
    tmp.add(countBytesButtons[0]);
    countBytesButtons[1] = new JRadioButton("On");
    group.add(countBytesButtons[1]);
    tmp.add(countBytesButtons[1]);
    countBytesButtons[2] = new JRadioButton("Off");
    group.add(countBytesButtons[2]);
    tmp.add(countBytesButtons[2]);
    String tip = "Count bytes sent/received";
    addLabelAndComponent("Count Bytes", tip, tmp, true, 0);

    tmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    group = new ButtonGroup();
    // Button indexes map to values as follows: 0 is Default (-1), 1 is TaskLog.LOG_DEBUG, 2 is
    // TaskLog.LOG_INFO, 3 is TaskLog.LOG_ERROR, and 4 is Integer.MAX_VALUE for Off.
    logLevelButtons = new JRadioButton[5];
    logLevelButtons[0] = new JRadioButton("Default");
    logLevelButtons[0].setSelected(true);
    group.add(logLevelButtons[0]);
    tmp.add(logLevelButtons[0]);
    logLevelButtons[1] = new JRadioButton("Debug");
    group.add(logLevelButtons[1]);
    tmp.add(logLevelButtons[1]);
    logLevelButtons[2] = new JRadioButton("Info");
    group.add(logLevelButtons[2]);
    tmp.add(logLevelButtons[2]);
    logLevelButtons[3] = new JRadioButton("Error");
    group.add(logLevelButtons[3]);
    tmp.add(logLevelButtons[3]);
    logLevelButtons[4] = new JRadioButton("Off");
    group.add(logLevelButtons[4]);
    tmp.add(logLevelButtons[4]);
    tip = "Set log level";
    addLabelAndComponent("Log Level", tip, tmp, true, 0);

    tmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    group = new ButtonGroup();
    stopOnErrorButtons = new JRadioButton[3];
    stopOnErrorButtons[0] = new JRadioButton("Default");
    stopOnErrorButtons[0].setSelected(true);
    group.add(stopOnErrorButtons[0]);
    tmp.add(stopOnErrorButtons[0]);
    stopOnErrorButtons[1] = new JRadioButton("On");
    group.add(stopOnErrorButtons[1]);
    tmp.add(stopOnErrorButtons[1]);
    stopOnErrorButtons[2] = new JRadioButton("Off");
    group.add(stopOnErrorButtons[2]);
    tmp.add(stopOnErrorButtons[2]);
    tip = "Set flag to make sure execution is stopped on errors";
    addLabelAndComponent("Stop On Error", tip, tmp, true, 0);

  }

  /**
   * The private setters unbox the cast value, so a null parameter value throws
   * NullPointerException.
   */
  protected void initTaskParameter(TaskParameter taskParameter) {
    if (taskParameter.getName().equals("countBytes")) {
      setCountBytes((Integer) taskParameter.getValue());
    }
    else if (taskParameter.getName().equals("logLevel")) {
      setLogLevel((Integer) taskParameter.getValue());
    }
    else if (taskParameter.getName().equals("stopOnError")) {
      setStopOnError((Integer) taskParameter.getValue());
    }
  }

  protected void applyTaskParameter(TaskParameter taskParameter) {
    if (taskParameter.getName().equals("countBytes")) {
      taskParameter.setValue(getCountBytes());
    }
    else if (taskParameter.getName().equals("logLevel")) {
      taskParameter.setValue(getLogLevel());
    }
    else if (taskParameter.getName().equals("stopOnError")) {
      taskParameter.setValue(getStopOnError());
    }
  }

  /**
   * Any value not listed, including -1, selects Default. For example, a stored TaskLog.LOG_INFO
   * selects Info, and Integer.MAX_VALUE selects Off.
   */
  private void setLogLevel(int level) {
    switch (level) {
      case TaskLog.LOG_DEBUG:
        logLevelButtons[1].setSelected(true);
        break;
      case TaskLog.LOG_INFO:
        logLevelButtons[2].setSelected(true);
        break;
      case TaskLog.LOG_ERROR:
        logLevelButtons[3].setSelected(true);
        break;
      case Integer.MAX_VALUE:
        logLevelButtons[4].setSelected(true);
        break;
      default:
        logLevelButtons[0].setSelected(true);
    }
  }

  /**
   * Starts from -1, so Default, or no matching selection, yields the task's DEFAULT value.
   */
  private int getLogLevel() {
    int level = -1;
    if (logLevelButtons[1].isSelected()) {
      level = TaskLog.LOG_DEBUG;
    }
    else if (logLevelButtons[2].isSelected()) {
      level = TaskLog.LOG_INFO;
    }
    else if (logLevelButtons[3].isSelected()) {
      level = TaskLog.LOG_ERROR;
    }
    else if (logLevelButtons[4].isSelected()) {
      level = Integer.MAX_VALUE;
    }
    return level;
  }

  /**
   * Button order and value order differ: value 1 selects On at index 1, value 0 selects Off at
   * index 2, and any other value selects Default.
   */
  private void setCountBytes(int level) {
    switch (level) {
      case 0:
        countBytesButtons[2].setSelected(true);
        break;
      case 1:
        countBytesButtons[1].setSelected(true);
        break;
      default:
        countBytesButtons[0].setSelected(true);
    }
  }

  /**
   * Inverse of setCountBytes: On gives 1, Off gives 0, and Default gives -1.
   */
  private int getCountBytes() {
    int level = -1;
    if (countBytesButtons[1].isSelected()) {
      level = 1;
    }
    else if (countBytesButtons[2].isSelected()) {
      level = 0;
    }
    return level;
  }

  /**
   * Uses the same mapping as setCountBytes: 0 selects Off, 1 selects On, and any other value
   * selects Default.
   */
  private void setStopOnError(int stop) {
    switch (stop) {
      case 0:
        stopOnErrorButtons[2].setSelected(true);
        break;
      case 1:
        stopOnErrorButtons[1].setSelected(true);
        break;
      default:
        stopOnErrorButtons[0].setSelected(true);
    }
  }

  /**
   * On gives 1, Off gives 0, and anything else gives -1, the value RuntimeSettingsTask leaves
   * unchanged.
   */
  private int getStopOnError() {
    int stop = -1;
    if (stopOnErrorButtons[1].isSelected()) {
      stop = 1;
    }
    else if (stopOnErrorButtons[2].isSelected()) {
      stop = 0;
    }
    return stop;
  }
}
