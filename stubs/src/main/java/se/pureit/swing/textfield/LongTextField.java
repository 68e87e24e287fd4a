/*
 * Stand-in for the maker's se.pureit.swing.textfield LongTextField, which no registry serves:
 * a field that takes only long numbers and gives back a Long.
 */
package se.pureit.swing.textfield;

public class LongTextField extends NumberTextField {

    public LongTextField(int columns) {
        super(columns, false);
    }

    protected Number parse(String text) {
        return Long.valueOf(text);
    }

    /** The typed value, 0 when the field holds no number. */
    public long getLongValue() {
        Number n = getValue();
        return n == null ? 0 : n.longValue();
    }
}
