/*
 * Stand-in for the maker's se.pureit.swing.textfield ValidateTextField, which no registry serves:
 * a text field that refuses every edit after which validateInputString rejects the whole text.
 */
package se.pureit.swing.textfield;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class ValidateTextField extends JTextField {

    public ValidateTextField(String text, int columns) {
        super(text, columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {
                replace(fb, offs, 0, str, a);
            }

            public void remove(FilterBypass fb, int offs, int len) throws BadLocationException {
                replace(fb, offs, len, "", null);
            }

            public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet a) throws BadLocationException {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                String text = old.substring(0, offs) + (str == null ? "" : str) + old.substring(offs + len);
                if (validateInputString(text)) {
                    fb.replace(offs, len, str, a);
                } else {
                    UIManager.getLookAndFeel().provideErrorFeedback(ValidateTextField.this);
                }
            }
        });
    }

    /** Whether str may be the whole text of the field; any text by default. */
    protected boolean validateInputString(String str) {
        return true;
    }
}
