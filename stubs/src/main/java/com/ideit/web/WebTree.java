/*
 * Stand-in for the maker's com.ideit.web WebTree, which no registry serves: a crawled web as a Swing
 * tree model, a node per resource under the page that refers to it.
 */
package com.ideit.web;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class WebTree extends DefaultTreeModel {

    WebTree(DefaultMutableTreeNode root) {
        super(root);
    }

    /** The resource a node of this tree stands for. */
    public Resource getResource(Object node) {
        return (Resource) ((DefaultMutableTreeNode) node).getUserObject();
    }
}
