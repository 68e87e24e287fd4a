/*
 * Edits an int task parameter in a text field: doValidateInputString vets typed text and setValue
 * turns the text into an Integer.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.text.JTextComponent;

import se.pureit.swing.textfield.ValidateTextField;

/**
 * Integer Field, use for setting attribute of type int
 *
 * @see TaskParameter
 */
public class TaskParameterIntegerField extends AbstractTaskTextParameterField {

	protected JTextComponent createEditTextField() {
		return new IntegerField(16);
	}

	public void setValue(Object newVal) {
		// Stays null for non-String input or unparsable text, e.g. "12a" reaches super.setValue as
		// null; strings starting with "$" pass through unparsed.
		Object value = null;
		if (newVal instanceof String) {
			String str = (String)newVal;
			if (str.startsWith("$")) {
				// Parameter generator
				value = newVal;
			} else {
				try {
					value = Integer.valueOf(str);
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
		// Out-of-range text such as "2147483648" throws here and is rejected; a lone "-" would
		// too, hence the check above.
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	class IntegerField extends ValidateTextField {
		IntegerField(int cols) {
			super(null, cols);
		}

		protected boolean validateInputString(String str) {
			// Routes the text field's check to the enclosing field's rules.
			return TaskParameterIntegerField.this.doValidateInputString(str);
		}
	}
}
