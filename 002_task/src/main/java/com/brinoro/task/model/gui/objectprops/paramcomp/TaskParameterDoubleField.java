/*
 * Edits a double task parameter in a text field: doValidateInputString vets typed text and
 * setValue turns the text into a Double.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.text.JTextComponent;

import se.pureit.swing.textfield.ValidateTextField;

/**
 * Double Field, use for setting attribute of type double
 *
 * @see TaskParameter
 */
public class TaskParameterDoubleField extends AbstractTaskTextParameterField {

	protected JTextComponent createEditTextField() {
		return new DoubleField(16);
	}

	public void setValue(Object newVal) {
		// Stays null for non-String input or unparsable text, e.g. "1.2.3" reaches super.setValue
		// as null; strings starting with "$" pass through unparsed.
		Object value = null;
		if (newVal instanceof String) {
			String str = (String)newVal;
			if (str.startsWith("$")) {
				// Parameter generator
				value = newVal;
			} else {
				try {
					value = Double.valueOf(str);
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
		// A lone "-" would fail here, which is why it is accepted above; "-2.5" parses.
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	class DoubleField extends ValidateTextField {
		DoubleField(int cols) {
			super(null, cols);
		}

		protected boolean validateInputString(String str) {
			// Routes the text field's check to the enclosing field's rules.
			return TaskParameterDoubleField.this.doValidateInputString(str);
		}
	}

}
