/*
 * Stand-in for the maker's se.pureit.swing.util.DotsButton, which no registry serves: a square
 * "..." button of the given size, its icon painting three dots.
 */
package se.pureit.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

public class DotsButton extends JButton {

    public DotsButton(final int size) {
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(c.isEnabled() ? c.getForeground() : c.getBackground().darker());
                int d = Math.max(2, size / 8);
                for (int i = -1; i <= 1; i++)
                    g.fillRect(x + size / 2 + i * 2 * d - d / 2, y + size / 2 + d, d, d);
            }

            public int getIconWidth() {
                return size;
            }

            public int getIconHeight() {
                return size;
            }
        });
        setMargin(new Insets(0, 0, 0, 0));
        setPreferredSize(new Dimension(size, size));
        setMinimumSize(new Dimension(size, size));
        setFocusable(false);
    }
}
