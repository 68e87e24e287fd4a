/*
 * Stand-in for the maker's se.pureit.swing.textfield NumberTextField, which no registry serves:
 * base of the number fields. It takes only text on the way to a number of its kind ("" and "-"
 * included) and gives the number back, or null when the text holds none.
 */
package se.pureit.swing.textfield;

public abstract class NumberTextField extends ValidateTextField {

    private final boolean decimals;

    protected NumberTextField(int columns, boolean decimals) {
        super(null, columns);
        this.decimals = decimals;
    }

    /** The number that text spells; NumberFormatException when it spells none. */
    protected abstract Number parse(String text);

    public Number getValue() {
        return parseOrNull(getText().trim());
    }

    protected boolean validateInputString(String str) {
        if (!str.matches(decimals ? "-?\\d*\\.?\\d*([eE]-?\\d*)?" : "-?\\d*")) {
            return false;
        }
        // A complete integer must also fit its type, e.g. "3000000000" is no int.
        return decimals || !str.matches("-?\\d+") || parseOrNull(str) != null;
    }

    private Number parseOrNull(String text) {
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
