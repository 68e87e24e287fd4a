package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;

/**
 * Editor for a single task parameter; getTaskParameter is where implementations copy the edited
 * value back into the parameter.
 */
public interface TaskParameterComponent {

	Object getValue();

	void setValue(Object newVal);

	/**
	 * Inserts the string value into the current
	 * task parameter component. It should act as if
	 * it was typed into the field, i.e. replace
	 * text if selected and insert at current index
	 * @param str string to be inserted
	 */
	void insertParamGeneratorString(String str);

	void setDisplayValue();

	TaskParameter getTaskParameter();

	/**
	 * Does this component use parameter generators
	 * @return true if parameter generators are used
	 */
	boolean useParameterGenerator();

	/**
	 * Does this component have ParamCompGeneratorField defined
	 * @return true if parameter generator are defined
	 */
	boolean hasParameterGeneratorDefined();
}
