package com.brinoro.task.model.gui.scenariotree;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, the first on the left, with a gap between them; each is centred
 * vertically.
 */
public class CompoundIcon implements Icon {

    private final Icon first;
    private final Icon second;
    private final int gap;

    public CompoundIcon(Icon first, Icon second, int gap) {
        this.first = first;
        this.second = second;
        this.gap = gap;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int h = getIconHeight();
        // The shorter icon is moved down by half the spare height: heights 16 and 10 put the
        // smaller icon 3 px down.
        first.paintIcon(c, g, x, y + (h - first.getIconHeight()) / 2);
        second.paintIcon(c, g, x + first.getIconWidth() + gap, y + (h - second.getIconHeight()) / 2);
    }

    public int getIconWidth() {
        // For example 16 + 4 + 10 gives a width of 30 px.
        return first.getIconWidth() + gap + second.getIconWidth();
    }

    public int getIconHeight() {
        return Math.max(first.getIconHeight(), second.getIconHeight());
    }
}
