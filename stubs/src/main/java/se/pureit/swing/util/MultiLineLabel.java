/*
 * Stand-in for the maker's se.pureit.swing.util.MultiLineLabel, which no registry serves: a
 * read-only text area that looks like a label and shows each line of its text.
 */
package se.pureit.swing.util;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MultiLineLabel extends JTextArea {

    public MultiLineLabel() {
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
