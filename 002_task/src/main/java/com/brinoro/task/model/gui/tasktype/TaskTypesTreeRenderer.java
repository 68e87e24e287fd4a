/*
 * Renders the task-type tree, choosing each cell's icon by node kind and showing the generic and
 * custom task roots in bold with a count of the tasks beneath them. Icons are loaded into static
 * fields on the first getNodeIcon call, and fonts on the first getTreeCellRendererComponent call,
 * so every renderer instance shares them. The count comes from getNumberOfTaskNodes, which walks
 * down through package nodes.
 */
package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceNode;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.PureTreeCellRenderer;

public class TaskTypesTreeRenderer extends PureTreeCellRenderer {
    /**
     * Icon for a task.
     */
    protected static Icon taskIcon;

    /**
     * Icon for a task sequence.
     */
    protected static Icon taskSequenceIcon;

    /**
     * Icon for a task with errors.
     */
    protected static Icon taskErrorIcon;

    /**
     * Icon for open folders.
     */
    protected static Icon folderOpenIcon;

    /**
     * Icon for closed folders.
     */
    protected static Icon folderClosedIcon;

    /**
     * Icon for the root node.
     */
    protected static Icon rootIcon;

    /**
     * Font normal.
     */
    protected static Font normalFont;

    /**
     * Font bold.
     */
    protected static Font boldFont;

    /**
     * Initialized static vars?
     */
    protected static boolean initialized = false;

    /**
     * Get the icon for the node.
     */
    public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
        // Load icons from resource file just once:
        if (!initialized) {
            // Loaded once per class rather than per instance; the initialized flag stops reloading
            // on every repaint.
            taskIcon = StdIconFactory.getIconFromCollection("Task");
            taskSequenceIcon = StdIconFactory.getIconFromCollection("TaskSequence");
            taskErrorIcon = StdIconFactory.getIconFromCollection("TaskError");
            folderOpenIcon = StdIconFactory.getIconFromCollection("FolderOpen");
            rootIcon = StdIconFactory.getIconFromCollection("Root");
            folderClosedIcon = StdIconFactory.getIconFromCollection("FolderClosed");

            initialized = true;
        }

        if (value instanceof GenericTasksRoot) {
            return rootIcon;
        } else if (value instanceof CustomTasksRoot) {
            return rootIcon;
        } else if (value instanceof PackageTreeNode) {
            if (expanded) {
                return folderOpenIcon;
            } else {
                return folderClosedIcon;
            }
        } else if (value instanceof TaskNode) {
            // Unverified tasks get the error icon; these are also the nodes whose double click the
            // tree pane ignores.
            if (((TaskNode) value).isVerified()) {
                return taskIcon;
            } else {
                return taskErrorIcon;
            }
        } else if (value instanceof TaskSequenceNode) {
            return taskSequenceIcon;
        }

        // Nodes of no listed kind, such as the plain DefaultMutableTreeNode used as the hidden
        // tree root, get no icon here.
        return null;
    }

    /**
     * Get tree model component for cell.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);

        // The tree font is read once and cached, and the bold font copies its family and size, so
        // both stay the same size.
        if (normalFont == null) {
            normalFont = UIManager.getFont("Tree.font");
        }

        if (boldFont == null) {
            boldFont = new Font(normalFont.getFamily(), Font.BOLD, normalFont.getSize());
        }

        final StringBuffer extraLabel = new StringBuffer();

        // Example: a custom root with two tasks directly under it and one package holding three
        // tasks is labelled with " (5)" after its name.
        if (value instanceof CustomTasksRoot || value instanceof GenericTasksRoot) {
            final int childs = getNumberOfTaskNodes((DefaultMutableTreeNode) value);

            extraLabel.append(" (");
            extraLabel.append(childs);
            extraLabel.append(")");

            setFont(boldFont);
        } else {
            setFont(normalFont);
        }

        stringValue += extraLabel.toString();

        // This text replaces whatever text the superclass call above set on the component.
        this.setText(stringValue + " ");

        return comp;
    }

    /**
     * Get Number of task nodes.
     */
    private int getNumberOfTaskNodes(DefaultMutableTreeNode node) {
        int num = 0;

        // Only direct children are examined at each level: task nodes add one, package nodes add
        // their own recursive count, and any other node, such as a task sequence, adds nothing.
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();

            if (childNode instanceof TaskNode) {
                num++;
            } else if (childNode instanceof PackageTreeNode) {
                num += getNumberOfTaskNodes(childNode);
            }
        }

        return num;
    }
}
