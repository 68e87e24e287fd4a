/*
 * Edits a float task parameter in a text field: doValidateInputString vets typed text and setValue
 * turns the text into a Float.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.text.JTextComponent;

import se.pureit.swing.textfield.ValidateTextField;

/**
 * Float Field, use for setting attribute of type float
 *
 * @see TaskParameter
 */
public class TaskParameterFloatField extends AbstractTaskTextParameterField {

	protected JTextComponent createEditTextField() {
		return new FloatField(16);
	}

	public void setValue(Object newVal) {
		// Stays null for non-String input or unparsable text, e.g. "1,5" reaches super.setValue as
		// null; strings starting with "$" pass through unparsed.
		Object value = null;
		if (newVal instanceof String) {
			String str = (String)newVal;
			if (str.startsWith("$")) {
				// Parameter generator
				value = newVal;
			} else {
				try {
					value = Float.valueOf(str);
				} catch (NumberFormatException ex) {
				}
			}
		}
		super.setValue(value);
	}

	protected boolean doValidateInputString(String str) {
		if (super.doValidateInputString(str)) {
			return true;
		}
		// Allow minus sign
		if ("-".equals(str)) {
			return true;
		}
		// A lone "-" would fail here, which is why it is accepted above; "-0.5" parses.
		try {
			Float.parseFloat(str);
			return true;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	class FloatField extends ValidateTextField {
		FloatField(int cols) {
			super(null, cols);
		}

		protected boolean validateInputString(String str) {
			// Routes the text field's check to the enclosing field's rules.
			return TaskParameterFloatField.this.doValidateInputString(str);
		}
	}
}
