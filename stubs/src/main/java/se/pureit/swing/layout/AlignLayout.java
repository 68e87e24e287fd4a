/*
 * Stand-in for the maker's se.pureit.swing.layout.AlignLayout, which no registry serves: a form
 * layout of two columns, filled in add order (label, field, label, field, ...). The label column
 * is as wide as its widest label; fields get the rest of the width. Rows are as high as their
 * taller component; each component is centred vertically in its row.
 */
package se.pureit.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class AlignLayout implements LayoutManager {

    private static final int HGAP = 5;
    private static final int VGAP = 5;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private static Dimension pref(Component c, boolean preferred) {
        if (!c.isVisible())
            return new Dimension(0, 0);
        return preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    /** Widths of the two columns and the total height of the rows, from the insets out. */
    private static int[] measure(Component[] comps, boolean preferred) {
        int[] m = new int[3];
        for (int i = 0; i < comps.length; i += 2) {
            Dimension l = pref(comps[i], preferred);
            Dimension f = i + 1 < comps.length ? pref(comps[i + 1], preferred) : new Dimension();
            m[0] = Math.max(m[0], l.width);
            m[1] = Math.max(m[1], f.width);
            m[2] += Math.max(l.height, f.height) + (i > 0 ? VGAP : 0);
        }
        return m;
    }

    private static Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int[] m = measure(parent.getComponents(), preferred);
            Insets in = parent.getInsets();
            return new Dimension(in.left + in.right + m[0] + HGAP + m[1], in.top + in.bottom + m[2]);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Component[] comps = parent.getComponents();
            Insets in = parent.getInsets();
            int labelWidth = measure(comps, true)[0];
            int fieldX = in.left + labelWidth + HGAP;
            int fieldWidth = Math.max(0, parent.getWidth() - in.right - fieldX);
            int y = in.top;
            for (int i = 0; i < comps.length; i += 2) {
                Dimension l = pref(comps[i], true);
                Component field = i + 1 < comps.length ? comps[i + 1] : null;
                Dimension f = field != null ? pref(field, true) : new Dimension();
                int h = Math.max(l.height, f.height);
                comps[i].setBounds(in.left, y + (h - l.height) / 2, labelWidth, l.height);
                if (field != null)
                    field.setBounds(fieldX, y + (h - f.height) / 2, fieldWidth, f.height);
                y += h + VGAP;
            }
        }
    }
}
