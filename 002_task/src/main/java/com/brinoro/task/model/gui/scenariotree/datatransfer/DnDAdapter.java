package com.brinoro.task.model.gui.scenariotree.datatransfer;

import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.pureit.swing.dnd.DnDCueLineTreeAdapter;

/**
 * DnD adapter for the scenario tree.
 */
public class DnDAdapter
   extends DnDCueLineTreeAdapter
{
    public DnDAdapter(JTree jtree)
    {
	super(jtree);
    }

    @Override
    protected boolean isDropAcceptable(DefaultMutableTreeNode sourceNode,
				       DefaultMutableTreeNode targetParentNode,
				       int targetIndex, boolean isCopy, boolean isLocalDrop)
    {
	// The base adapter's checks must pass before the scenario-specific rules are applied.
	if (!super.isDropAcceptable(sourceNode, targetParentNode,
				      targetIndex, isCopy, isLocalDrop))
	{
	    return false;
	}

	if (targetParentNode instanceof TaskSequenceRootNode)
	{
            //
            // This is a root node.
            // Only task sequence distributors can go here
            //
            return ((sourceNode == null ) ||
                    (sourceNode instanceof TaskSequenceDistributorNode));
	}
	else if ((targetParentNode instanceof TaskSequenceDistributorNode) ||
                 (targetParentNode instanceof TaskSequenceNode))
	{
            return ((sourceNode == null ) ||
                    (sourceNode instanceof TaskSequenceNode) ||
                    (sourceNode instanceof TaskNode));
	}

	// Any other target parent type rejects every drop.
	return false;
    }
    

    protected void drop(DefaultMutableTreeNode sourceNode,
			DefaultMutableTreeNode targetParentNode,
			int targetIndex, boolean isCopy, boolean isLocalDrop)
    {
	DefaultTreeModel model = (DefaultTreeModel)jtree.getModel();
	DefaultMutableTreeNode newNode = sourceNode;

	if (isLocalDrop)
	{
	    if (isCopy)
	    {
		newNode = (DefaultMutableTreeNode)sourceNode.clone();
	    }
	    else
	    {
		// Removing the node from the same parent shifts later siblings down by one, so a target
		// index after the node is decreased to keep the drop position.
		if (sourceNode.getParent() == targetParentNode && targetParentNode.getIndex(sourceNode) < targetIndex)
		{
		    targetIndex--;
		}
		model.removeNodeFromParent(sourceNode);
	    }
	}
	else
	{
	    // A drop from outside this tree always inserts a clone, so the source tree keeps its own
	    // node.
	    newNode = (DefaultMutableTreeNode)sourceNode.clone();
	}

	model.insertNodeInto(newNode, targetParentNode, targetIndex);
    }
}
