/*
 * Stand-in for the maker's se.pureit.swing.textfield IntegerTextField, which no registry serves:
 * a field that takes only integer numbers and gives back an Integer.
 */
package se.pureit.swing.textfield;

public class IntegerTextField extends NumberTextField {

    public IntegerTextField(int columns) {
        super(columns, false);
    }

    protected Number parse(String text) {
        return Integer.valueOf(text);
    }

    /** The typed value, 0 when the field holds no number. */
    public int getIntValue() {
        Number n = getValue();
        return n == null ? 0 : n.intValue();
    }
}
