package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

/**
 * Boolean Field, use for setting attribute of type boolean
 *
 * @see TaskParameter
 */
public class TaskParameterBooleanField extends AbstractTaskParameterComponent {

	private JCheckBox box = new JCheckBox();

	public TaskParameterBooleanField() {
		add(box, BorderLayout.CENTER);
	}

	public void setToolTip(String tip) {
		box.setToolTipText(tip);
	}

	public void setReadWrite(boolean isReadWrite) {
		// Only ever disables the box; passing true does not re-enable it.
		if (!taskParm.isEditable() || !isReadWrite) {
			box.setEnabled(false);
		}
	}

	/**
	 * Leaves the box unchanged when the value is not a Boolean; a null parameter is ignored.
	 */
	public void setDisplayValue() {
		try {
			if (taskParm.getValue() instanceof Boolean) {
				box.setSelected(((Boolean) taskParm.getValue()).booleanValue());
			}
		} catch (NullPointerException e) {
			// Ignore
		}
	}

	/**
	 * Copies the checkbox state into the parameter before returning it, so callers always get the
	 * current state.
	 */
	public TaskParameter getTaskParameter() {
		setValue(new Boolean(box.isSelected()));
		return taskParm;
	}

	/**
	 * Does this component use parameter generators
	 * @return true if parameter generators are used
	 */
	public boolean useParameterGenerator() {
		return false;
	}

	public boolean hasParameterGeneratorDefined() {
		return false;
	}
}
