/*
 * Stand-in for the maker's se.pureit.swing.textfield FloatTextField, which no registry serves:
 * a field that takes only float numbers and gives back a Float.
 */
package se.pureit.swing.textfield;

public class FloatTextField extends NumberTextField {

    public FloatTextField(int columns) {
        super(columns, true);
    }

    protected Number parse(String text) {
        return Float.valueOf(text);
    }
}
