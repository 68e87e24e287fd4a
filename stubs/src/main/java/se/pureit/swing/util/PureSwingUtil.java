/*
 * Stand-in for the maker's se.pureit.swing.util.PureSwingUtil, which no registry serves: small
 * Swing helpers for trees, cursors, enabling, scroll panes, labels and combo boxes.
 */
package se.pureit.swing.util;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class PureSwingUtil {

    private PureSwingUtil() {
    }

    /** Shows the wait cursor on the window of component. */
    public static void setBusy(Component component) {
        setCursor(component, Cursor.WAIT_CURSOR);
    }

    public static void setReady(Component component) {
        setCursor(component, Cursor.DEFAULT_CURSOR);
    }

    private static void setCursor(Component component, int cursor) {
        if (component == null)
            return;
        Component root = SwingUtilities.getRoot(component);
        (root != null ? root : component).setCursor(Cursor.getPredefinedCursor(cursor));
    }

    public static void centerWindowOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2),
                           Math.max(0, (screen.height - window.getHeight()) / 2));
    }

    /** Expands node and every node below it. */
    public static void expandTree(JTree tree, DefaultMutableTreeNode node) {
        expandTree(tree, node, Integer.MAX_VALUE);
    }

    /** Expands node and the nodes below it down to levels levels under node (0: node only). */
    public static void expandTree(JTree tree, DefaultMutableTreeNode node, int levels) {
        if (node.isLeaf() || levels < 0)
            return;
        tree.expandPath(new TreePath(node.getPath()));
        for (int i = 0; i < node.getChildCount(); i++)
            expandTree(tree, (DefaultMutableTreeNode) node.getChildAt(i), levels - 1);
    }

    /** Collapses node and every node below it. */
    public static void collapseTree(JTree tree, DefaultMutableTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++)
            collapseTree(tree, (DefaultMutableTreeNode) node.getChildAt(i));
        tree.collapsePath(new TreePath(node.getPath()));
    }

    /** The level of the deepest expanded node, the root being level 0; 0 when none is expanded. */
    public static int getDepthForDeepestExpandedNode(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root == null)
            return 0;
        int depth = 0;
        Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
        for (TreePath p : e == null ? Collections.<TreePath>emptyList() : Collections.list(e))
            depth = Math.max(depth, p.getPathCount() - 1);
        return depth;
    }

    /** The number of nodes in the tree of node: node itself and the nodes below it, at all levels. */
    public static int getAllChildCount(DefaultMutableTreeNode node) {
        int count = 1;
        for (int i = 0; i < node.getChildCount(); i++)
            count += getAllChildCount((DefaultMutableTreeNode) node.getChildAt(i));
        return count;
    }

    /** One line per node, indented by level. */
    public static StringBuffer printTree(DefaultMutableTreeNode node) {
        StringBuffer buf = new StringBuffer();
        for (Enumeration<?> e = node.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            for (int i = 0; i < n.getLevel(); i++)
                buf.append("  ");
            buf.append(n).append('\n');
        }
        return buf;
    }

    /** Enables every component inside container (not the container itself). */
    public static void enableComponents(Container container) {
        setEnabled(container, true);
    }

    public static void disableComponents(Container container) {
        setEnabled(container, false);
    }

    private static void setEnabled(Container container, boolean enabled) {
        for (Component c : container.getComponents()) {
            c.setEnabled(enabled);
            if (c instanceof Container)
                setEnabled((Container) c, enabled);
        }
    }

    public static JScrollPane createNoBorderScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        JScrollPane scroll = new JScrollPane(view, vsbPolicy, hsbPolicy);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        return scroll;
    }

    /** Makes Tab and Shift-Tab move the focus out of component (e.g. a text area) again. */
    public static void setFocusTraversalForTab(JComponent component) {
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                Collections.<AWTKeyStroke>singleton(KeyStroke.getKeyStroke("TAB")));
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                Collections.<AWTKeyStroke>singleton(KeyStroke.getKeyStroke("shift TAB")));
    }

    /** A label that paints its text antialiased. */
    public static JLabel createAALabel() {
        return new JLabel() {
            protected void paintComponent(Graphics g) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintComponent(g);
            }
        };
    }

    /** The text of the combo box: what is typed in an editable one, else the selected item. */
    public static String getJComboBoxValue(JComboBox<?> combo) {
        Object value = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        return value == null ? null : value.toString();
    }
}
