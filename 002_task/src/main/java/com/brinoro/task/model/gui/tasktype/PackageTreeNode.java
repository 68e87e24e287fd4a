package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.AbstractInfoNode;

/**
 * Tree node representing a package.
 */
public class PackageTreeNode extends AbstractInfoNode {

    /**
     * Standard constructor.
     */
    public PackageTreeNode(String info) {
        super(info);
    }

    /**
     * Determines whether this is a leaf node. A package node is never a leaf.
     *
     * @return always false.
     */
    @Override
    public boolean isLeaf() {
        // Stays expandable in the tree even when the package has no task types.
        return false;
    }
}
