/*
 * Stand-in for the maker's se.pureit.swing.textfield DoubleTextField, which no registry serves:
 * a field that takes only double numbers and gives back a Double.
 */
package se.pureit.swing.textfield;

public class DoubleTextField extends NumberTextField {

    public DoubleTextField(int columns) {
        super(columns, true);
    }

    protected Number parse(String text) {
        return Double.valueOf(text);
    }
}
