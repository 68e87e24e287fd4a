/*
 * Maintains a Swing tree of scenario nodes: a root whose children are distributor nodes, which
 * hold task sequences and tasks, with sequences able to nest inside sequences. Add, insert, copy
 * and paste operations go through addNode or insertNode, which call insertNodeInto so registered
 * tree listeners hear of each change; copies come from each node's clone. Read-only walks compute
 * run counts from instance multipliers, count unique task paths and check whether a task class
 * path is in use. deRegisterListeners must run before registerListeners for the latter to attach
 * anything.
 */
package com.brinoro.task.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.pureit.util.i18n.I18N;

public class ScenarioTreeModel extends DefaultTreeModel {
	/**
	 * Node kinds for add(); any nodeType other than TASK_SEQUENCE makes add() create or place a
	 * task.
	 */
	public static final int TASK = 1;
	public static final int TASK_SEQUENCE = 2;

	/**
	 * Listeners detached by deRegisterListeners, kept so registerListeners can attach them again;
	 * null until deRegisterListeners first runs.
	 */
	private Vector eventListeners;

	public ScenarioTreeModel(TaskSequenceRootNode root) {
		super(root);
	}

	// Public operations

	/**
	 * Adds the given TaskSequenceDistributorNode as the last child of the root node.
	 *
	 * @return the added TaskSequenceDistributorNode
	 */
	public TaskSequenceDistributorNode addDistributorNode(TaskSequenceDistributorNode node) {
		this.addNode(node, (AbstractInfoNode) this.getRoot());

		return node;
	}

	/**
	 * Appends a clone of original, not original itself, as the last child of parent, so the source
	 * stays where it is.
	 */
	public TaskSequenceDistributorNode addCopyOfDistributorNode(AbstractInfoNode parent, TaskSequenceDistributorNode original) {
		TaskSequenceDistributorNode newNode = (TaskSequenceDistributorNode) original.clone();

		this.addNode(newNode, parent);

		return newNode;
	}

	/**
	 * Places newNode right after atNode among parent's children; atNode is expected to be a child
	 * of parent.
	 */
	public TaskSequenceDistributorNode insertTaskSequenceDistributorNode(AbstractInfoNode atNode, AbstractInfoNode parent,
		TaskSequenceDistributorNode newNode) {
		this.insertNode(newNode, atNode, parent);

		return newNode;
	}

	public TaskSequenceNode addTaskSequenceNode(AbstractInfoNode parent, TaskSequenceNode newNode) {
		this.addNode(newNode, parent);

		return newNode;
	}

	public TaskSequenceNode addCopyOfTaskSequenceNode(AbstractInfoNode parent, TaskSequenceNode original) {
		TaskSequenceNode newNode = (TaskSequenceNode) original.clone();

		this.addNode(newNode, parent);

		return newNode;
	}

	public TaskSequenceNode insertTaskSequenceNode(AbstractInfoNode atNode, AbstractInfoNode parent, TaskSequenceNode newNode) {
		this.insertNode(newNode, atNode, parent);

		return newNode;
	}

	public TaskSequenceNode insertCopyOfTaskSequenceNode(AbstractInfoNode atNode, AbstractInfoNode parent, TaskSequenceNode original) {
		TaskSequenceNode newNode = (TaskSequenceNode) original.clone();

		this.insertNode(newNode, atNode, parent);

		return newNode;
	}

	/**
	 * Fails with an IllegalStateException carrying localized text when no default task exists,
	 * before anything is added to the tree.
	 */
	public TaskNode addNewDefaultTaskNode(AbstractInfoNode parent) {
		if (!TaskNode.hasDefaultTaskNode()) {
			throw new IllegalStateException(getText("noDefaultTask"));
		}

	    TaskNode newNode = TaskNode.createDefaultTaskNode();

	    this.addTaskNode(parent, newNode);

		return newNode;
	}

	/**
	 * original must be a TaskNode at run time, since its clone is cast to one; the copy goes last
	 * under parent.
	 */
	public TaskNode addCopyOfTaskNode(AbstractInfoNode original, AbstractInfoNode parent) {
		TaskNode newNode = (TaskNode) original.clone();

		this.addTaskNode(parent, newNode);

		return newNode;
	}

	public TaskNode addTaskNode(AbstractInfoNode parent, TaskNode childNode) {
	    this.addNode(childNode, parent);
	    return childNode;
	}

	public TaskNode insertNewDefaultTaskNode(TaskNode afterNode, AbstractInfoNode parent) {
		if (!TaskNode.hasDefaultTaskNode()) {
			throw new IllegalStateException(getText("noDefaultTask"));
		}

		TaskNode newNode = TaskNode.createDefaultTaskNode();

		this.insertTaskNode(newNode, afterNode, parent);

		return newNode;
	}

	/**
	 * Where the task goes depends on afterNode: a TaskSequenceNode gets it as its last child and
	 * parent is not used; a TaskNode gets it as the next sibling under parent. For any other type
	 * nothing is inserted, yet newNode is still returned.
	 */
	public TaskNode insertTaskNode(TaskNode newNode, AbstractInfoNode afterNode, AbstractInfoNode parent) {
	    if (afterNode instanceof TaskSequenceNode) {
	        this.addNode(newNode, afterNode);
	    } else if (afterNode instanceof TaskNode) {
			this.insertNode(newNode, afterNode, parent);
	    }

		return newNode;
	}

	public TaskNode insertCopyOfTaskNode(TaskNode original, AbstractInfoNode afterNode, AbstractInfoNode parent) {
		TaskNode newNode = (TaskNode) original.clone();

		this.insertNode(newNode, afterNode, parent);

		return newNode;
	}

	/**
	 * Clones any node type and inserts the copy after afterNode; paste uses it for distributor
	 * copies.
	 */
	private void insertCopyOfNode(AbstractInfoNode original, AbstractInfoNode afterNode, AbstractInfoNode parent) {
		AbstractInfoNode newNode = (AbstractInfoNode) original.clone();

		this.insertNode(newNode, afterNode, parent);
	}

	/**
	 * Dispatches on currentNode's class: at the root a distributor is appended; under a
	 * distributor or a sequence a sequence or task is appended as last child; on a task a sequence
	 * or task is inserted just after it under parentNode. A null newNode gets a fresh default of
	 * the chosen kind, otherwise newNode must match that kind or the cast fails. nodeType is
	 * ignored at the root, and any other currentNode class adds nothing and returns null.
	 */
	public AbstractInfoNode add(AbstractInfoNode currentNode, AbstractInfoNode parentNode, int nodeType,
		AbstractInfoNode newNode) {
		AbstractInfoNode theNewNode = null;

		if (currentNode instanceof TaskSequenceRootNode) {
			theNewNode = this.addDistributorNode((newNode != null) ? ((TaskSequenceDistributorNode) newNode) : (new TaskSequenceDistributorNode()));
		} else if (currentNode instanceof TaskSequenceDistributorNode) {
			if (nodeType == TASK_SEQUENCE) {
				theNewNode = this.addTaskSequenceNode(currentNode, (newNode != null) ? ((TaskSequenceNode) newNode) : (new TaskSequenceNode()));
			} else {
				theNewNode = this.addTaskNode(currentNode, (newNode != null) ? ((TaskNode) newNode) : TaskNode.createDefaultTaskNode());
			}
		} else if (currentNode instanceof TaskSequenceNode) {
			if (nodeType == TASK_SEQUENCE) {
				theNewNode = this.addTaskSequenceNode(currentNode, (newNode != null) ? ((TaskSequenceNode) newNode) : (new TaskSequenceNode()));
			} else {
				theNewNode = this.addTaskNode(currentNode, (newNode != null) ? ((TaskNode) newNode) : TaskNode.createDefaultTaskNode());
			}
		} else if (currentNode instanceof TaskNode) {
			if (nodeType == TASK_SEQUENCE) {
				theNewNode = this.insertTaskSequenceNode(currentNode, parentNode, (newNode != null) ? ((TaskSequenceNode) newNode) : (new TaskSequenceNode()));
			} else {
				theNewNode = this.insertTaskNode((newNode != null) ? ((TaskNode) newNode) : TaskNode.createDefaultTaskNode(), currentNode, parentNode);
			}
		}

		return theNewNode;
	}

	/**
	 * Pastes clones of the clipboard nodes relative to currentNode, using the same class dispatch
	 * as add(); the clipboard nodes themselves are not moved.
	 */
	public void pasteNodes(AbstractInfoNode currentNode, AbstractInfoNode parentNode, AbstractInfoNode[] pasteNodes) {
		if (currentNode instanceof TaskSequenceRootNode) {
			pasteNodesToRoot(currentNode, pasteNodes);
		} else if (currentNode instanceof TaskSequenceDistributorNode) {
			pasteNodesToDistributor(currentNode, pasteNodes);
		} else if (currentNode instanceof TaskSequenceNode) {
			pasteNodesToSequence(currentNode, pasteNodes);
		} else if (currentNode instanceof TaskNode) {
			pasteNodesAfterNode(currentNode, parentNode, pasteNodes);
		}
	}

	/**
	 * Only distributors are pasted under the root; every other clipboard node is skipped.
	 */
	private void pasteNodesToRoot(AbstractInfoNode rootNode, AbstractInfoNode[] clipboardNodes) {
		for (AbstractInfoNode nodeToPaste : clipboardNodes) {
			if (nodeToPaste instanceof TaskSequenceDistributorNode) {
				pasteTreeNode(nodeToPaste, rootNode);
			}
		}
	}

	/**
	 * Tasks and sequences become children of the distributor, while pasted distributors are
	 * gathered and inserted as its following siblings under the root, kept in clipboard order;
	 * that step only runs when the distributor has a parent.
	 */
	private void pasteNodesToDistributor(AbstractInfoNode distributorNode, AbstractInfoNode[] clipboardNodes) {
		final AbstractInfoNode rootNode = (AbstractInfoNode) distributorNode.getParent();
		List clipBoardDistNodeList = new ArrayList();

		for (int i = 0; i < clipboardNodes.length; i++) {
		    AbstractInfoNode nodeToPaste = clipboardNodes[i];

			if (nodeToPaste instanceof TaskSequenceNode || nodeToPaste instanceof TaskNode) {
				pasteTreeNode(nodeToPaste, distributorNode);
			} else {
				if (nodeToPaste instanceof TaskSequenceDistributorNode) {
					clipBoardDistNodeList.add(nodeToPaste);
				}
			}
		}

		if(rootNode != null && !clipBoardDistNodeList.isEmpty()) {
            AbstractInfoNode[] clipboardDistNodes = new AbstractInfoNode[clipBoardDistNodeList.size()];
			clipBoardDistNodeList.toArray(clipboardDistNodes);

			pasteNodesAfterNode(distributorNode, rootNode, clipboardDistNodes);
		}
	}

	/**
	 * Each clipboard node goes through pasteTreeNode, which ignores distributors here because the
	 * parent is not the root, and skips a sequence pasted onto itself.
	 */
	private void pasteNodesToSequence(AbstractInfoNode parentNode, AbstractInfoNode[] clipboardNodes) {
		for (int i = 0; i < clipboardNodes.length; i++) {
		    AbstractInfoNode nodeToPaste = clipboardNodes[i];

			pasteTreeNode(nodeToPaste, parentNode);
		}
	}

	/**
	 * Walks the clipboard backwards because every copy goes directly after selectedNode: with [A,
	 * B] and the selection at index 0, B lands at 1, then A at 1, leaving selection, A, B. A
	 * TaskNode copy requires selectedNode to be a TaskNode.
	 */
	private void pasteNodesAfterNode(AbstractInfoNode selectedNode, AbstractInfoNode parentNode, AbstractInfoNode[] clipboardNodes) {
        for (int i = clipboardNodes.length - 1; i >= 0; i--) {
            AbstractInfoNode nodeToPaste = clipboardNodes[i];

            if (nodeToPaste instanceof TaskNode) {
                insertCopyOfTaskNode((TaskNode) nodeToPaste, (TaskNode) selectedNode, parentNode);
            } else if (nodeToPaste instanceof TaskSequenceNode) {
                insertCopyOfTaskSequenceNode(selectedNode, parentNode, (TaskSequenceNode) nodeToPaste);
            } else if (nodeToPaste instanceof TaskSequenceDistributorNode) {
            	insertCopyOfNode(nodeToPaste, selectedNode, parentNode);
            }
        }
    }

	/**
	 * Appends a clone as last child of parentNode. Returning when the node is its own target stops
	 * a sequence or distributor from being copied into itself; distributors are only copied when
	 * parentNode is the root, and other combinations do nothing.
	 */
	private void pasteTreeNode(AbstractInfoNode nodeToAdd, AbstractInfoNode parentNode) {
		AbstractInfoNode newNode = null;

		if (nodeToAdd instanceof TaskNode) {
			newNode = addCopyOfTaskNode(nodeToAdd, parentNode);
		} else if (nodeToAdd instanceof TaskSequenceNode) {
			if (nodeToAdd == parentNode) {
				return;
			}

			newNode = addCopyOfTaskSequenceNode(parentNode, (TaskSequenceNode) nodeToAdd);
		} else if (nodeToAdd instanceof TaskSequenceDistributorNode && parentNode instanceof TaskSequenceRootNode) {
			if (nodeToAdd == parentNode) {
				return;
			}

			newNode = addCopyOfDistributorNode(parentNode, (TaskSequenceDistributorNode) nodeToAdd);
		}
	}

	/**
	 * Checks whether the TaskSequenceRootNode has any children.
	 *
	 * @return true if the root node has no children, false otherwise or if there is no root
	 */
    public boolean isEmpty() {
		if (this.getRoot() == null) {
			return false;
		}

        return this.getChildCount(this.getRoot()) == 0;
    }

    /**
     * Remove TaskNodes which have a TaskType definition that can not be found in the data model.
     */
    public void removeInvalidTasks(Vector tasks) {
	Vector v = new Vector(30);

	// Matches are collected first and removed in a second loop, since removing nodes while the
	// depth-first enumeration walks the tree would disturb it.
	Enumeration e = ((AbstractInfoNode) this.getRoot()).depthFirstEnumeration();

	while (e.hasMoreElements()) {
	    AbstractInfoNode node = (AbstractInfoNode) e.nextElement();

	    if (node instanceof TaskNode) {
		TaskNode task = (TaskNode) node;

		// A null lookup means the task's class path matches no entry in tasks.
		if (Util.getTaskNodeForClassPath(task.getClassPath(), tasks) == null) {
		    v.addElement(node);
		}
	    }
	}

	e = v.elements();

	while (e.hasMoreElements()) {
	    TaskNode node = (TaskNode) e.nextElement();

		// Each removal is reported with the task's name on standard output.
		String mess = I18N.getString(ScenarioTreeModel.class, "taskRemoved", new Object[] {node.getName()});

	    System.out.println(mess);

	    this.removeNodeFromParent(node);
	}
    }

	/**
	 * Sets the active flag on every distributor anywhere in the tree; getMetrics(true) then counts
	 * only those left active.
	 */
	public void setActiveFlag(boolean active) {
		 Enumeration e = ((AbstractInfoNode) this.getRoot()).depthFirstEnumeration();
		 while (e.hasMoreElements()) {
			 AbstractInfoNode node = (AbstractInfoNode) e.nextElement();

			 if (node instanceof TaskSequenceDistributorNode) {
				TaskSequenceDistributorNode tsdn = (TaskSequenceDistributorNode) node;
				tsdn.setActive(active);
			 }
		 }
	}

	// Private operations

	private AbstractInfoNode addNode(AbstractInfoNode newNode, AbstractInfoNode current) {
		int newIndex = 0;

        AbstractInfoNode parent = current;

		// The child count is the index one past the last child, so the node is appended;
		// insertNodeInto then notifies the tree's listeners.
		newIndex = this.getChildCount(current);
		this.insertNodeInto(newNode, parent, newIndex);

		return newNode;
	}

	private AbstractInfoNode insertNode(AbstractInfoNode nodeToInsert, AbstractInfoNode insertAfterNode, AbstractInfoNode currentParent)
	{
		// Index one past insertAfterNode: if it sits at index 2, the new node goes to index 3 and
		// later siblings shift down.
		final int newIndex = currentParent.getIndex(insertAfterNode) + 1;

		this.insertNodeInto(nodeToInsert, currentParent, newIndex);

		return nodeToInsert;
	}

	/**
	 * Replaces a selected node with a new node.
	 * <p>
	 * This method will replace <code>currentNode</code> with the given <code>newNode</code> which must be of the same type.
	 *
	 * @throws IllegalStateException if the new node does not have the same class type as the current node
	 */
	public AbstractInfoNode replaceNode(AbstractInfoNode currentNode, AbstractInfoNode newNode) {
		// Classes must be exactly equal; a subclass of currentNode's class is rejected.
		if (!newNode.getClass().equals(currentNode.getClass()))
		{
			throw new IllegalStateException("ScenarioTreeModel.replaceNode(): the node passed are not of same class!");
		}

		// currentNode needs a parent; its index is read before removal so newNode takes the same
		// slot, e.g. a node at index 1 is replaced at index 1.
		final AbstractInfoNode currentParent = (AbstractInfoNode) currentNode.getParent();
		final int currentIndex = currentParent.getIndex(currentNode);

		this.removeNodeFromParent(currentNode);
		this.insertNodeInto(newNode, currentParent, currentIndex);

		return newNode;
	}

    /**
     * Returns the sibling to use if the node is deleted: the previous sibling
     * for the last child, otherwise the next sibling.
     *
     * NOTE: When root node is passed, null will be returned.
     */
    public AbstractInfoNode getSiblingIfDeleted(AbstractInfoNode node) {
		if (node instanceof TaskSequenceRootNode) {
			return null;
		}

		// siblings holds the last valid index, so index == siblings means the node is last. With
		// three children, index 2 yields the previous sibling and index 0 or 1 the next one; an
		// only child gets its previous sibling, which is null.
		AbstractInfoNode parentNode = (AbstractInfoNode) node.getParent();
		int siblings = 0;
		int index = 0;

		if (parentNode != null) {
			siblings = this.getChildCount(parentNode) - 1;
			index = this.getIndexOfChild(parentNode, node);
		}

		AbstractInfoNode nextNode = null;

		if (index == siblings) {
	    	nextNode = (AbstractInfoNode) node.getPreviousSibling();
		} else {
	    	nextNode = (AbstractInfoNode) node.getNextSibling();
		}

		return nextNode;
    }

    /**
     * Moves current one index up by removing and reinserting it; the first child stays put.
     */
    public void moveUp(DefaultMutableTreeNode current, DefaultMutableTreeNode parent) {
	int index = this.getIndexOfChild(parent, current);

	if (index > 0) {
	    this.removeNodeFromParent(current);
	    this.insertNodeInto(current, parent, index - 1);
	}
    }

    /**
     * Moves current one index down; the last child, where index + 1 equals the child count, stays
     * put.
     */
    public void moveDown(DefaultMutableTreeNode current, DefaultMutableTreeNode parent) {
	int index = this.getIndexOfChild(parent, current);
	int childs = this.getChildCount(parent);

	if (index + 1 < childs) {
	    this.removeNodeFromParent(current);
	    this.insertNodeInto(current, parent, index + 1);
	}
    }

    /**
     * Keeps the first TaskNode for each class path, in input order, comparing each against those
     * already kept; a null input is returned as is. Every element must be a TaskNode.
     */
    public Vector getDistinctTaskNodes(Vector nodes) {
	if (nodes == null) {
	    return nodes;
	}

	Vector v = new Vector();
	Enumeration e = nodes.elements();

	for (; e.hasMoreElements();) {
	    TaskNode node = (TaskNode) e.nextElement();
	    boolean inThere = false;
	    Enumeration e1 = v.elements();

	    for (; e1.hasMoreElements();) {
		TaskNode inThereNode = (TaskNode) e1.nextElement();

		if (inThereNode.getClassPath().equals(node.getClassPath())) {
		    inThere = true;

		    break;
		}
	    }

	    if (!inThere) {
		v.addElement(node);
	    }
	}

	return v;
    }

    public long[] getMetrics() {
       return getMetrics(false);
    }

    public long[] getMetrics(boolean activeOnly) {
		// Index 0 counts sequence runs, index 1 task runs; only the root's direct children are
		// examined.
		long[] count = new long[] {0, 0}; // 0 = sequences, 1 = tasks

		AbstractInfoNode root = (AbstractInfoNode) this.getRoot();

	    if (root == null) {
			return count;
	    }

       	return getMetrics(root.children(), activeOnly);
    }

    public long[] getMetrics(Enumeration e) {
       return getMetrics(e, false);
    }

    /**
     * Distributors add their instance count as sequence runs plus their weighted task runs, and
     * are skipped when empty or, with activeOnly, inactive. A bare sequence adds only task runs,
     * and a task counts its own instances only if it reports results. Example: an active
     * distributor of 5 instances holding two reporting tasks of 1 instance each gives {5, 10}.
     */
    private long[] getMetrics(Enumeration e, boolean activeOnly) {
		long[] count = new long[] {0, 0}; // 0 = sequences, 1 = tasks

		while (e.hasMoreElements()) {
	    	AbstractInfoNode node = (AbstractInfoNode) e.nextElement();

	    	if (node instanceof TaskSequenceDistributorNode) {
				TaskSequenceDistributorNode theNode = (TaskSequenceDistributorNode) node;

				if (theNode.getChildCount() > 0 && (!activeOnly || theNode.isActive()) ) {
		    		count[0] += theNode.getNoOfInstances();
		    		count[1] += getTaskCountFor(theNode, theNode.getNoOfInstances());
				}
	    	} else if (node instanceof TaskSequenceNode) {
				TaskSequenceNode theNode = (TaskSequenceNode) node;

				if (theNode.getChildCount() > 0) {
		    		count[1] += getTaskCountFor(theNode, theNode.getNoOfInstances());
				}
	    	} else if (node instanceof TaskNode) {
				TaskNode theNode = (TaskNode) node;

				if (theNode.reportResult()) {
		    		count[1] += theNode.getNoOfInstances();
				}
	    	}
		}

		return count;
    }

    public int calcNumberOfUniqueTaskNodes() {
  	    Set<String> names = new HashSet<>();

  	    AbstractInfoNode root = (AbstractInfoNode) this.getRoot();
  	    recurseUniqueNodes(names, root.getName(), root);

  	    return names.size();
    }

    /**
     * Builds name paths and adds one per task. The task's own name is appended both when
     * descending and when adding, so root R, distributor D, task T yields R/D/T/T; tasks with the
     * same path of names count once.
     */
    private void recurseUniqueNodes(Set<String> names, String prefix, AbstractInfoNode node) {
  	    if (node instanceof TaskNode) {
  		    names.add(prefix + '/' + node.getName());
  	    } else {
  		    Enumeration e = node.children();

  		    while (e.hasMoreElements()) {
  		 	    AbstractInfoNode child = (AbstractInfoNode) e.nextElement();
  		 	    recurseUniqueNodes(names, prefix + '/' + child.getName(), child);
  		    }
  	    }
    }

    /**
     * Multiplies instance counts down nested sequences: with instances 2, a sequence of 3
     * instances holding a reporting task of 4 instances adds 4 * (2 * 3) = 24. Tasks not reporting
     * results add nothing.
     */
    private long getTaskCountFor(AbstractInfoNode node, long instances) {
	long num = 0;
	Enumeration e = node.children();

	while (e.hasMoreElements()) {
	    AbstractInfoNode theNode = (AbstractInfoNode) e.nextElement();

	    if (theNode instanceof TaskSequenceNode) {
		TaskSequenceNode ts = (TaskSequenceNode) theNode;
		long tmp = instances * ts.getNoOfInstances();

		num += getTaskCountFor(ts, tmp);
	    } else if (theNode instanceof TaskNode) {
		TaskNode t = (TaskNode) theNode;

		if (t.reportResult()) {
		    num += t.getNoOfInstances() * instances;
		}
	    }
	}

	return num;
    }

    /**
     * Task types are compared by class path across every TaskNode in the tree, returning at the
     * first match.
     */
    public boolean isTaskTypeUsedInScenarioTree(TaskNode checkTask) {
  	    AbstractInfoNode root = (AbstractInfoNode) this.getRoot();

  	    for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
  		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

  		    if (node instanceof TaskNode) {
  			    TaskNode taskNode = (TaskNode) node;

  			    if (checkTask.getClassPath().equals(taskNode.getClassPath())) {
	  			    return true;
  			    }
  		    }
  	    }

  	    return false;
    }

    /**
     * Returns null with no root or no paths. A selected root clones all of its children, which
     * must be distributors; otherwise, in breadth-first order, each selected distributor is cloned
     * and each selected sequence is cloned into a new distributor labelled "<implicit TaskSeq>".
     */
    public Vector cloneTaskSequencesFor(TreePath[] paths) {
	int rows = (paths != null) ? paths.length : 0;

	AbstractInfoNode root = (AbstractInfoNode) this.getRoot();

	if (root == null || rows == 0) {
	    return null;
	}

	boolean containsRoot = containsTreePath(paths, new TreePath(root.getPath()));
	Vector taskSequences = new Vector();

	if (containsRoot) {
	    for (Enumeration e = root.children(); e.hasMoreElements();) {
		TaskSequenceDistributorNode node = (TaskSequenceDistributorNode) e.nextElement();

		taskSequences.addElement(node.clone());
	    }
	} else {
	    for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
		AbstractInfoNode abstractNode = (AbstractInfoNode) e.nextElement();

		if (abstractNode instanceof TaskSequenceDistributorNode) {
		    TaskSequenceDistributorNode node = (TaskSequenceDistributorNode) abstractNode;

		    if (containsTreePath(paths, new TreePath(node.getPath()))) {
		    	taskSequences.addElement( (TaskSequenceDistributorNode) node.clone());
		    }
		} else if (abstractNode instanceof TaskSequenceNode) {
		    TaskSequenceNode node = (TaskSequenceNode) abstractNode;

		    if (containsTreePath(paths, new TreePath(node.getPath()))) {
			TaskSequenceDistributorNode tmpNode = new TaskSequenceDistributorNode("<implicit TaskSeq>");

			tmpNode.add((TaskSequenceNode) node.clone());
			taskSequences.addElement(tmpNode);
		    }
		}
	    }
	}

	return taskSequences;
    }

    /**
     * TreePath equality compares the paths' node sequences, so a new TreePath from a node's
     * getPath matches a selected path to the same node.
     */
    private boolean containsTreePath(TreePath[] paths, TreePath path) {
	for (int i = 0; i < paths.length; i++) {
	    if (paths[i].equals(path)) {
		return true;
	    }
	}

	return false;
    }

	private static String getText(final String key) {
		return I18N.getString(ScenarioTreeModel.class, key);
	}

	/**
	 * EventListenerList stores type and listener in alternating slots, so the loop steps by 2 from
	 * the end and takes the listener at i + 1. Every listener is removed and kept, replacing any
	 * earlier saved set; each must be a TreeModelListener.
	 */
	public void deRegisterListeners() {
		eventListeners = new Vector();

		Object[] listeners = listenerList.getListenerList();
		for ( int i=listeners.length-2; i>=0; i-=2 ) {
			eventListeners.addElement(listeners[i+1]);

			removeTreeModelListener((TreeModelListener) listeners[i+1]);
		}
	}

	/**
	 * Adds back the listeners saved by deRegisterListeners, in the order they were saved; does
	 * nothing if deRegisterListeners never ran.
	 */
	public void registerListeners() {
		if (eventListeners != null) {
			Enumeration e = eventListeners.elements();
			while (e.hasMoreElements()) {
				TreeModelListener l = (TreeModelListener) e.nextElement();
				addTreeModelListener(l);
			}
		}
	}
}
