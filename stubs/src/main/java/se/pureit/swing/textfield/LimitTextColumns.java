/*
 * Stand-in for the maker's se.pureit.swing.textfield LimitTextColumns, which no registry serves:
 * a text document that holds at most a given number of characters; inserted text is cut to fit.
 */
package se.pureit.swing.textfield;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitTextColumns extends PlainDocument {

    private final int maxColumns;

    public LimitTextColumns(int maxColumns) {
        this.maxColumns = maxColumns;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str != null && getLength() + str.length() > maxColumns) {
            str = str.substring(0, Math.max(0, maxColumns - getLength()));
        }
        super.insertString(offs, str, a);
    }
}
