/*
 * Stand-in for the maker's se.pureit.swing.util.TitledSeparator, which no registry serves: a
 * heading followed by a horizontal line over the rest of the width.
 */
package se.pureit.swing.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledSeparator extends JPanel {

    public TitledSeparator(String title) {
        super(new GridBagLayout());
        add(new JLabel(title));
        add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    }
}
