/*
 * Stand-in for the maker's se.pureit.swing.combobox IntegerComboBoxEditor, which no registry
 * serves: an editor for editable combo boxes that takes only integers (negative ones only when
 * allowed) or the one extra word given, e.g. "Infinite", and its beginnings while it is typed.
 */
package se.pureit.swing.combobox;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import se.pureit.swing.textfield.IntegerTextField;

public class IntegerComboBoxEditor extends BasicComboBoxEditor {

    private final boolean allowNegative;
    private final String extraWord;

    public IntegerComboBoxEditor(boolean allowNegative) {
        this(allowNegative, null);
    }

    public IntegerComboBoxEditor(boolean allowNegative, String extraWord) {
        this.allowNegative = allowNegative;
        this.extraWord = extraWord;
    }

    protected JTextField createEditorComponent() {
        JTextField field = new IntegerTextField(9) {
            protected boolean validateInputString(String str) {
                return super.validateInputString(str) && (allowNegative || !str.startsWith("-"))
                        || extraWord != null && extraWord.startsWith(str);
            }

            public void setBorder(Border b) {
                // The combo box draws the border; keep the look and feel's own off the editor.
                if (!(b instanceof UIResource)) {
                    super.setBorder(b);
                }
            }
        };
        field.setBorder(null);
        return field;
    }
}
