/*
 * Stand-in for the maker's se.pureit.swing.util.PureTreeCellRenderer, which no registry serves:
 * a tree cell renderer whose subclasses choose each node's icon in getNodeIcon.
 */
package se.pureit.swing.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PureTreeCellRenderer extends DefaultTreeCellRenderer {

    /** The icon of a node; null shows none. */
    public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
        return null;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setIcon(getNodeIcon(value, expanded, leaf));
        return this;
    }
}
