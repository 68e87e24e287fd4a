/*
 * Edits a long task parameter in a text field: doValidateInputString vets typed text and setValue
 * turns the text into a Long.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.text.JTextComponent;

import se.pureit.swing.textfield.ValidateTextField;

/**
 * Long Field, use for setting attribute of type long
 *
 * @see TaskParameter
 */
public class TaskParameterLongField extends AbstractTaskTextParameterField {

	protected JTextComponent createEditTextField() {
		return new LongField(16);
	}

	public void setValue(Object newVal) {
		// Stays null for non-String input or unparsable text, e.g. "7x" reaches super.setValue as
		// null; strings starting with "$" pass through unparsed.
		Object value = null;
		if (newVal instanceof String) {
			String str = (String)newVal;
			if (str.startsWith("$")) {
				// Parameter generator
				value = newVal;
			} else {
				try {
					value = Long.valueOf(str);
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
		// Text past the long range, e.g. "9223372036854775808", throws and is rejected; a lone "-"
		// would too.
		try {
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	class LongField extends ValidateTextField {
		LongField(int cols) {
			super(null, cols);
		}

		protected boolean validateInputString(String str) {
			// Routes the text field's check to the enclosing field's rules.
			return TaskParameterLongField.this.doValidateInputString(str);
		}
	}
}
