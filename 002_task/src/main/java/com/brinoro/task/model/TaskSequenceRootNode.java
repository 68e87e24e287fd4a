/*
 * Forms the top of the task tree, named "Root" by default. Its add and insert accept only
 * TaskSequenceDistributorNode children and throw IllegalStateException for anything else. It
 * counts as a leaf while it has no children.
 */
package com.brinoro.task.model;

public class TaskSequenceRootNode extends AbstractInfoNode implements Cloneable {

    public TaskSequenceRootNode() {
        this("Root");
    }

    
    public TaskSequenceRootNode(String name) {
        super(name);
    }
    
    public boolean isLeaf() {
        return getChildCount() <= 0;
    }
    
    public void add(AbstractInfoNode node) {
        if ( node instanceof TaskSequenceDistributorNode ) {
            super.add(node);
        } else {
            throw new IllegalStateException("Only TaskSequenceDistributorNode's are allowed on root level");
        }
    }

    public void insert(AbstractInfoNode node, int index) {
        if ( node instanceof TaskSequenceDistributorNode ) {
            super.insert(node, index);
        } else {
            throw new IllegalStateException("Only TaskSequenceDistributorNode's are allowed on root level");
        }
    }
}
