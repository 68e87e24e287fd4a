/*
 * Base panel for editors of one TaskParameter. It holds the parameter and the owning
 * TaskParameterPanel, and reads and writes values straight through to the parameter. It forwards
 * parameter-generator queries and icon refreshes to the owning panel. Subclasses supply the
 * tooltip, read-write, display and getTaskParameter behaviour. setTaskParameter and
 * setTaskParameterPanel must both be called before the value, generator or icon methods, because
 * those methods dereference the two fields.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.TaskParameterPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class AbstractTaskParameterComponent extends JPanel
    implements TaskParameterComponent {
  TaskParameterPanel taskParameterPanel;

  protected TaskParameter taskParm;

  public AbstractTaskParameterComponent() {
    super(new BorderLayout());
  }

  public void setTaskParameterPanel(TaskParameterPanel taskParameterPanel) {
    this.taskParameterPanel = taskParameterPanel;
  }

  public void setTaskParameter(TaskParameter taskParm) {
    this.taskParm = taskParm;
    // The parameter must be non-null, and its short description becomes the tooltip through the
    // subclass hook.
    setToolTip(taskParm.getShortDescription());
  }

  public abstract void setToolTip(String tip);

  public abstract void setReadWrite(boolean isReadWrite);

  public Object getValue() {
    return taskParm.getValue();
  }

  public void setValue(Object newVal) {
    taskParm.setValue(newVal);
  }

  public void insertParamGeneratorString(String value) {
    setValue(value);
  }

  public abstract void setDisplayValue();

  public abstract TaskParameter getTaskParameter();

  public boolean useParameterGenerator() {
    return taskParameterPanel.useParameterGenerator();
  }

  public boolean hasParameterGeneratorDefined() {
    return taskParameterPanel.hasParameterGeneratorDefined();
  }

  public boolean isParameterGeneratorParam(String value) {
    return taskParameterPanel.isParameterGeneratorParam(value);
  }

  protected void updateIcon() {
    taskParameterPanel.updateIcon();
  }

}
