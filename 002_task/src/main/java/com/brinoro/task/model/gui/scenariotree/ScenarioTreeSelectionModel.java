package com.brinoro.task.model.gui.scenariotree;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * This is a selection model for the scenario tree representation of a scenario
 *
 * @see javax.swing.tree.DefaultTreeSelectionModel
 */
public class ScenarioTreeSelectionModel extends DefaultTreeSelectionModel {

    /**
     * Get the last selected node
     *
     * @return the last node in the scenario tree that was selected
     */
    public AbstractInfoNode getSelectedNode() {
        // Returns the lead (most recently added) path only, even when several rows are selected,
        // and null when nothing is selected.
        TreePath selPath = getSelectionPath();

        if (selPath != null) {
            return (AbstractInfoNode) selPath.getLastPathComponent();
        } else {
            return null;
        }
    }

    /**
     * Get an array containing currently selected nodes
     *
     * @return an array of nodes that are selected, <code>null</code> if nothing is selected
     */
    public AbstractInfoNode[] getSelectedNodes() {
        // Each path's last component is the selected node itself; every node in the tree is
        // assumed to be an AbstractInfoNode, otherwise the cast fails.
        TreePath[] selPaths = getSelectionPaths();

        if (selPaths == null) {
            return null;
        }

        AbstractInfoNode[] nodes = new AbstractInfoNode[selPaths.length];

        for (int i = 0; i < selPaths.length; i++) {
            TreePath selPath = selPaths[i];
            nodes[i] = (AbstractInfoNode) selPath.getLastPathComponent();
        }

        return nodes;
    }

    /**
     * Get the parent node of the last selected node
     *
     * @return the last selected nodes parent node in the scenario tree that was selected
     */
    public AbstractInfoNode getSelectedParentNode() {
        if (getSelectedNode() == null) {
            return null;
        }

        // For the root node getParent() is null, so this returns null both when nothing is
        // selected and when the root is selected.
        return (AbstractInfoNode) getSelectedNode().getParent();
    }

    /**
     * Determines whether a node is selected
     *
     * @param node node to be queried
     *
     * @return true if the node is explicitly selected, false otherwise
     */
    public boolean isNodeSelected(AbstractInfoNode node) {
        if (node != null) {
            // Get a set of row mapping paths
            TreePath[] tp = new TreePath[1];
            tp[0] = new TreePath(node.getPath());

            // Check if the node is selected
            int[] row = this.getRowMapper().getRowsForPaths(tp);

            // A single path was passed in, so only row[0] is meaningful.
            if (row != null) {
                return isRowSelected(row[0]);
            }
        }

        return false;
    }

    /**
     * Determines whether a node is within a selection tree,
     * either by being selected by itself or being within
     * a selected node
     *
     * @param node node to be queried
     *
     * @return true if the node is a selected node or laying
     * within a selected tree
     */
    public boolean isNodeInSelectionTree(AbstractInfoNode node) {
        AbstractInfoNode currentNode = node;

        // Walks from the node up to the root, so a node counts as selected when it or any ancestor
        // is selected.
        while (currentNode != null) {
            if (isNodeSelected(currentNode) == true) {
                return true;
            }

            currentNode = (AbstractInfoNode) currentNode.getParent();
        }

        return false;
    }

    /**
     * Find all task nodes which are in a selection tree,
     * either by being selected by itself or being within
     * a selected node
     *
     * @param treeModel the structure where nodes are searched
     *
     * @return a vector with TaskNodes which are selected or laying
     * within a selected tree, <code>null</code> if there is no tree or no such node
     */
    public Vector getTaskNodesInSelectionTree(DefaultTreeModel treeModel) {
        AbstractInfoNode root;

        if (treeModel == null) {
            return null;
        } else {
            root = (AbstractInfoNode) treeModel.getRoot();

            if (root == null) {
                return null;
            }
        }

        // Stays null until a match is found, so callers get null rather than an empty vector when
        // no task node is in the selection.
        Vector v = null;

        // Enumerate all task nodes accumulate selected children
        Enumeration e = root.breadthFirstEnumeration();

        while (e.hasMoreElements()) {
            AbstractInfoNode abstractNode = (AbstractInfoNode) e.nextElement();

            if (abstractNode instanceof TaskNode) {
                TaskNode node = (TaskNode) abstractNode;

                if (isNodeInSelectionTree(node)) {
                    if (v == null) {
                        v = new Vector();
                    }

                    v.addElement(node);
                }
            }
        }

        return v;
    }

    /**
     * Determines if any of the selected nodes is of a specified class
     *
     * @param cls specifies what class to search for
     *
     * @return true if any selected node is of the specified class, false otherwise
     */
    public boolean isAnyOfClassSelected(Class cls) {
        AbstractInfoNode[] selectedNodes = getSelectedNodes();

        if (selectedNodes != null) {
            for (int i = 0; i < selectedNodes.length; i++) {
                // Compares exact classes, so a subclass of cls does not count as a match.
                if (cls.equals(selectedNodes[i].getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Determines if all of the selected nodes are of a specified class
     *
     * @param cls specifies what class to search for
     *
     * @return true if all selected nodes are of the specified class, false otherwise
     *         or if nothing is selected
     */
    public boolean isAllOfClassSelected(Class cls) {
        AbstractInfoNode[] selectedNodes = getSelectedNodes();

        if (selectedNodes != null) {
            for (int i = 0; i < selectedNodes.length; i++) {
                if (!cls.equals(selectedNodes[i].getClass())) {
                    return false;
                }
            }

            // Reached only when every selected node is exactly of class cls.
            return true;
        }

        return false;
    }

    /**
     * Get metrics for the selected nodes
     *
     * @param treeModel the scenario tree model the metrics are computed by
     *
     * @return Returned as a long array with one metric in each position of the array
     */
    public long[] getMetrics(DefaultTreeModel treeModel) {
        // Both metrics start at zero and are returned as is whenever there is no model, no root or
        // no selection.
        long[] count = new long[2];
        count[0] = 0;
        count[1] = 0;

        if (treeModel == null) {
            return count;
        } else {
            AbstractInfoNode root = (AbstractInfoNode) treeModel.getRoot();

            if (root == null) {
                return count;
            }

            // Extract the referenced nodes when there is a task sequence root
            //
            AbstractInfoNode[] selectedNodes = getSelectedNodes();

            if (selectedNodes == null) {
                return count;
            }

            Vector v = new Vector(selectedNodes.length);

            for (int i = 0; i < selectedNodes.length; i++) {
                // A selected task sequence root contributes its children, not itself, to the
                // metrics.
                if (selectedNodes[i] instanceof TaskSequenceRootNode) {
                    Enumeration e = selectedNodes[i].children();

                    while (e.hasMoreElements()) {
                        v.addElement(e.nextElement());
                    }
                } else {
                    v.addElement(selectedNodes[i]);
                }
            }

            // The model must be a ScenarioTreeModel, or this cast throws ClassCastException.
            return ((ScenarioTreeModel) treeModel).getMetrics(v.elements());
        }
    }
}
