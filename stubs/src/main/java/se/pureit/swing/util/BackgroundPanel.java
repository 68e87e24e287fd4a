/*
 * Stand-in for the maker's se.pureit.swing.util.BackgroundPanel, which no registry serves: an
 * empty panel that shows a message in its centre.
 */
package se.pureit.swing.util;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {

    private final JLabel label = new JLabel();

    public BackgroundPanel() {
        super(new GridBagLayout());
        add(label);
    }

    public void setLabel(String text, Color color) {
        label.setText(text);
        label.setForeground(color);
    }
}
