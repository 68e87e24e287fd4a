package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.AbstractInfoNode;

/**
 * A representation of a root node in a project model
 */
public class CustomTasksRoot extends AbstractInfoNode
{
    public CustomTasksRoot(String info) {
        super(info);
    }

    @Override
    public boolean isLeaf() {
        // Always a branch, so it shows as a folder even when it has no children.
        return false;
    }
}
