package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioModelAdapter;
import com.brinoro.task.model.ScenarioModelEvent;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * Task tree view.
 *
 */
public class TaskTypesTreePane extends JPanel {
    private TaskTypesTree tree;

    /**
     * The model the tree view is based on.
     */
    private DefaultTreeModel treeModel;

    /**
     * Checkbox indicating whether to show package hierarchy.
     */
    private JCheckBox showPackageTree;

    /**
     * Root for all generic tasks.
     */
    private GenericTasksRoot genericTasksRoot;

    /**
     * Root for all custom made tasks.
     */
    private CustomTasksRoot userTasksRoot;

    /**
     * The scenario model.
     */
    private ScenarioModel scenarioModel;

    /**
     * The model listener.
     */
    private ScenarioModelAdapter scenarioModelAdapter;

    /**
     * Callback object.
     */
    private TaskTypesPanelCallback callback;

    /**
     * Tells whether custom tasks are supported/allowed.
     */
    private boolean customTasksAllowed = true;

    /**
     * Tells whether this tree is used within the new task chooser dialog.
     */
    private boolean usedFromChooser;

    // Setup / Convenience methods

    /**
     * Creates a new task selection panel.
     *
     * @param usedFromChooser boolean
     */
    public TaskTypesTreePane(boolean usedFromChooser) {
        super(new BorderLayout());

        this.usedFromChooser = usedFromChooser;

        initGUI();
    }

    /**
     * Sets whether to support/allow custom task types or not.
     *
     * @param customTasksAllowed boolean
     */
    public void setCustomTasksAllowed(boolean customTasksAllowed) {
        this.customTasksAllowed = customTasksAllowed;
    }

    /**
     * Sets whether to show packages or not.
     *
     * @param bool Whether to show packages or not.
     */
    public void setShowClassPath(boolean bool) {
        // Setting a different value fires the checkbox item listener, which rebuilds the tree;
        // setting the current value again does nothing.
        showPackageTree.setSelected(bool);
    }

    /**
     * Sets the callback object.
     *
     * @param callback
     */
    public void setCallback(TaskTypesPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the model for the tree to be based on.
     *
     * @param model A set of task types from which to fill the tree.
     */
    public void setScenarioModel(ScenarioModel model) {
        // The listener must be moved to the new model before rebuilding, so that events from the
        // old model no longer reach this pane.
        doSetScenarioModel(model);
        rebuildTree();
    }

    public AbstractInfoNode getSelectedNode() {
        final TreePath selPath = tree.getSelectionPath();

        if (selPath != null) {
            return (AbstractInfoNode) selPath.getLastPathComponent();
        }

        return null;
    }

    /**
     * Select a specific node in the tree.
     */
    public void selectNode(DefaultMutableTreeNode node) {
        if (node != null) {
            tree.setSelectionPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Clears the tree selection.
     */
    public void clearSelection() {
        tree.clearSelection();
    }

    public void setEnabled(boolean bool) {
        if (bool) {
            PureSwingUtil.enableComponents(this);
        } else {
            PureSwingUtil.disableComponents(this);
        }
    }

    // Listener callback methods

    /**
     * Called be checkbox listener when checkbox for packages is altered.
     */
    void doSetShowClassPath() {
        rebuildTree();
    }

    /**
     * Called by TreeSelectionModel selection listener.
     */
    void nodeSelected() {
        // The callback is called without a null check, so setCallback must run before the first
        // selection change, including the one that clearing or rebuilding the tree may fire.
        callback.nodeSelected(getSelectedNode());
    }

    /**
     * Called by the tree mouse listener on a double click.
     */
    void nodeDoubleClicked() {
        AbstractInfoNode selectedNode = getSelectedNode();

        if (selectedNode != null) {
            // Unverified task nodes can be selected but never forwarded on double click; the
            // renderer shows them with the error icon.
            if (selectedNode instanceof TaskNode &&
                    !((TaskNode) selectedNode).isVerified()) {
                return;
            }

            callback.nodeDoubleClicked(selectedNode);
        }
    }

    // Private method from main flow

    /**
     * Sets current scenario model and addds a listener to the model.
     */
    private void doSetScenarioModel(ScenarioModel model) {
        // Listeners are only registered in chooser mode, so removal is guarded the same way to
        // keep add and remove calls paired.
        if (usedFromChooser && scenarioModel != null) {
            scenarioModel.removeScenarioModelListener(scenarioModelAdapter);
        }

        scenarioModel = model;

        if (usedFromChooser && scenarioModel != null) {
            scenarioModelAdapter = new ScenarioModelAdapter() {
                public void systemTaskTypesChanged(ScenarioModelEvent sme) {
                    // A change to task types rebuilds the whole tree, which also creates a new
                    // tree model and drops the current selection.
                    setScenarioModel(scenarioModel);
                }

                public void customTaskTypesChanged(ScenarioModelEvent sme) {
                    setScenarioModel(scenarioModel);
                }

                public void customTaskTypesAdded(ScenarioModelEvent sme) {
                    TaskNode node = (TaskNode) sme.getTarget();
                    customTaskAdded(node);
                }

                public void customTaskTypesRemoved(ScenarioModelEvent sme) {
                    TaskNode node = (TaskNode) sme.getTarget();
                    customTaskRemoved(node);
                }
            };

            scenarioModel.addScenarioModelListener(scenarioModelAdapter);
        }
    }

    /**
     * Called when scenario model reports custom task has been added.
     */
    void customTaskAdded(TaskNode node) {
        // The single added task goes through the same path as a full build, so it is sorted and
        // hidden or duplicate entries are skipped in the same way.
        Vector<TaskNode> v = new Vector<TaskNode>(1);
        v.addElement(node);
        transformPackagesIntoTreeNodes(userTasksRoot, v, showPackageTree.isSelected(), true);
        // The nodes were inserted directly on the tree nodes, not through the model, so the view
        // has to be told that the structure below userTasksRoot changed.
        treeModel.nodeStructureChanged(userTasksRoot);
        PureSwingUtil.expandTree(tree, userTasksRoot);
    }

    /**
     * Called when scenario model reports custom task has been removed.
     */
    void customTaskRemoved(TaskNode node) {
        if (node != null) {
            // The lookup is by class path, because the tree holds clones and not the node instance
            // from the event.
            TaskNode tn = getTreeTaskNode(userTasksRoot, node);

            if (tn != null) {
                AbstractInfoNode parent = (AbstractInfoNode) tn.getParent();
                treeModel.removeNodeFromParent(tn);
                // Removing a task can leave package folders with no children; these are pruned
                // upward, stopping at the two root nodes.
                removeEmptyParentsFor(parent);
            }
        }
    }

    /**
     * Rebuilds the tree from novo based on the model of all system tasks.
     */
    private void rebuildTree() {
        if (scenarioModel == null) {
            return;
        }

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(getText("root"));
        // A new model is created on every rebuild, so any node references held from an earlier
        // build no longer belong to the shown tree.
        treeModel = new DefaultTreeModel(root, false);
        tree.setModel(treeModel);

        if (usedFromChooser) {
            TaskSequenceNode sequenceNode = new TaskSequenceNode(getText("addSequence"));

            root.add(sequenceNode);
        }

        // When custom tasks are off, userTasksRoot keeps its value from an earlier build; the
        // duplicate check below still searches that old subtree.
        if (customTasksAllowed) {
            userTasksRoot = new CustomTasksRoot(getText("userTasks"));
            root.add(userTasksRoot);

            transformPackagesIntoTreeNodes(userTasksRoot,
                    scenarioModel.getCustomTaskTypes(),
                    showPackageTree.isSelected(),
                    true);
        }

        genericTasksRoot = new GenericTasksRoot(getText("genericTasks"));
        root.add(genericTasksRoot);

        // System tasks are added without sorting and keep the order the model gives them.
        transformPackagesIntoTreeNodes(genericTasksRoot,
                ScenarioModel.getSystemTaskTypes(),
                showPackageTree.isSelected(),
                false);
        // Runs after the generic tasks are added, because it flattens the leading chain of
        // single-child package nodes that this creates.
        removeFirstEmptyTaskPackages(genericTasksRoot);

        treeModel.nodeStructureChanged(root);
        PureSwingUtil.expandTree(tree, root);
    }

    // Public tree manipulation methods

    public int expandTree(int numLevels) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        int levels = numLevels;

        // A value of -1 means expand everything; the number returned is then the full depth of the
        // tree.
        if (levels == -1) {
            levels = root.getDepth();
            PureSwingUtil.expandTree(tree, root);
        } else {
            int depth = root.getDepth();

            // Clamped so the returned level never exceeds the actual tree depth, for example 5
            // becomes 3 on a tree three levels deep.
            if (levels > depth) {
                levels = depth;
            }

            PureSwingUtil.expandTree(tree, root, levels);
        }

        return levels;
    }

    public void expandTreeOneLevel() {
        int depth = getDepthForDeepestExpandedNode();
        depth++;

        expandTree(depth);
    }

    public void collapseTreeOneLevel() {
        int depth = getDepthForDeepestExpandedNode();

        if (depth == 0) {
            return;
        }

        // Collapses everything first and then re-expands to one level less, because expanding
        // alone cannot reduce the current expansion.
        PureSwingUtil.collapseTree(tree, (DefaultMutableTreeNode) treeModel.getRoot());

        depth--;

        expandTree(depth);
    }

    public int getDepthForDeepestExpandedNode() {
        return PureSwingUtil.getDepthForDeepestExpandedNode(tree);
    }

    /**
     * Returns the total amount of child nodes the tree model has.
     */
    public int getNodeCount() {
        return (treeModel != null) ? PureSwingUtil.getAllChildCount((DefaultMutableTreeNode) treeModel.getRoot()) : 0;
    }

    // Private utils methods

    /**
     * Copies the tasks in the Vector into the tree starting from node root.
     * Optionally creating package nodes in the tree.
     *
     * @param root Parent task node
     * @param v    Vector of tasks for the tree.
     * @param copyPackages If a package node should be created for each package in a task
     * @param sort If nodes should be sorted when added to the model.
     */
    private void transformPackagesIntoTreeNodes(DefaultMutableTreeNode root,
                                                Vector v, boolean copyPackages, boolean sort) {
        if (v == null || v.isEmpty()) {
            return;
        }

        final Enumeration<TaskNode> e = v.elements();

        while (e.hasMoreElements()) {
            // The model's node is cloned so that renaming it and putting it into this tree does
            // not change the model's own node or its parent.
            final TaskNode cls = (TaskNode) e.nextElement().clone();

            if (cls.getTaskPackage() == null) {
                continue;
            }

            // Hide package nodes beginning with "hidden":
            if (cls.getTaskPackage().startsWith("hidden")) {
                continue;
            }

            // Do not add task to tree if it is already there
            if (getTreeTaskNode(genericTasksRoot, cls) != null ||
                    getTreeTaskNode(userTasksRoot, cls) != null) {
                continue;
            }

            DefaultMutableTreeNode currentParent = root;
            // Each dot-separated part of the package becomes one level, for example "a.b.c" gives
            // "a", then "b", then the task itself.
            StringTokenizer st = new StringTokenizer(cls.getTaskPackage(), ".");

            while (st.hasMoreTokens()) {
                final String str = st.nextToken();
                boolean found = false;

                // If package node already exists, continue below it:
                for (Enumeration children = currentParent.children(); children.hasMoreElements(); ) {
                    final DefaultMutableTreeNode n = (DefaultMutableTreeNode) children.nextElement();

                    // Reuse package node only if we're asked to build package nodes:
                    if (copyPackages && n instanceof PackageTreeNode && ((AbstractInfoNode) n).getName().equals(str)) {
                        currentParent = n;
                        found = true;

                        break;
                    }
                }

                if (!found) {
                    DefaultMutableTreeNode newNode = null;

                    // Always add the actual task type node:
                    if (!st.hasMoreTokens()) {
                        cls.setName(str);
                        newNode = cls;
                    }
                    // Only add nodes representing packages when specified:
                    else if (copyPackages) {
                        newNode = new PackageTreeNode(str);
                    }

                    // Add package/class node to tree model:
                    if (newNode != null) {
                        addNode(newNode, currentParent, sort);

                        // If package node is created, make the node the new current:
                        if (copyPackages) {
                            currentParent = newNode;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the TaskNode if found in tree as child to node root.
     * otherwise null. Comparison is done by classpath using default string matching.
     *
     * @param root DefaultMutableTreeNode
     * @param task TaskNode
     *
     * @return TaskNode
     */
    private TaskNode getTreeTaskNode(DefaultMutableTreeNode root, TaskNode task) {
        if (root == null || task == null) {
            return null;
        }

        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            final DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();

            if (n instanceof TaskNode) {
                final TaskNode tn = (TaskNode) n;

                // Two tasks are treated as the same when their class paths are equal, using plain
                // string equality.
                if (tn.getClassPath().equals(task.getClassPath())) {
                    return tn;
                }
            }
        }

        return null;
    }

    /**
     * Checks and removes all empty parent nodes for node node. Recursive method
     * moving backwards till it finds a non-empty node or the root node.
     *
     * @param node DefaultMutableTreeNode
     */
    private void removeEmptyParentsFor(DefaultMutableTreeNode node) {
        if (node == null) {
            return;
        }

        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();

        // The two root nodes are never removed, even when empty, so categories remain visible.
        if (node.getChildCount() == 0 && !(node instanceof GenericTasksRoot) &&
                !(node instanceof CustomTasksRoot)) {
            treeModel.removeNodeFromParent(node);
            removeEmptyParentsFor(parent);
        }
    }

    /**
     * Adds a node to the tree.
     *
     * @param newNode DefaultMutableTreeNode
     * @param current DefaultMutableTreeNode
     * @param sorted boolean
     */
    private void addNode(DefaultMutableTreeNode newNode, DefaultMutableTreeNode current, boolean sorted) {
        final int nChildren = treeModel.getChildCount(current);

        int newIndex = nChildren;
        DefaultMutableTreeNode node;

        // Inserts before the first child whose text sorts after the new one, giving a
        // case-sensitive ascending order; with no such child, or when sorting is off, the node
        // goes last.
        if (newIndex > 0 && sorted) {
            for (int i = 0; i < nChildren; i++) {
                node = (DefaultMutableTreeNode) current.getChildAt(i);

                if (node.toString().compareTo(newNode.toString()) > 0) {
                    newIndex = i;

                    break;
                }
            }
        }

        // The insert goes straight to the node, so the model fires no events; callers must report
        // the structure change themselves.
        current.insert(newNode, newIndex);
    }

    /**
     * Follows the chain of single-child package nodes from root.
     *
     * @param root Root element and starting point.
     *
     * @return the first parent node holding actual task packages
     */
    private DefaultMutableTreeNode getFirstTaskPackageParent(DefaultMutableTreeNode root) {
        for (Enumeration e = root.children(); e.hasMoreElements(); ) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

            if (node instanceof PackageTreeNode) {
                // Descends only while a package has exactly one child; only the first package
                // child at each level is looked at.
                if (node.getChildCount() == 1) {
                    return getFirstTaskPackageParent(node);
                } else {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Removes first "empty" parent package nodes for generic task types.
     * The children of the first package node with more than one child are
     * moved directly under root. Empty sequences of packages will be removed.
     *
     */
    private void removeFirstEmptyTaskPackages(DefaultMutableTreeNode root) {
        DefaultMutableTreeNode startOfTaskGroups = getFirstTaskPackageParent(root);

        if (startOfTaskGroups != null) {
            // Add all first task group nodes to task groups root:
            Vector<DefaultMutableTreeNode> v = new Vector();

            for (Enumeration e = startOfTaskGroups.children(); e.hasMoreElements(); ) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                v.addElement(node);
            }

            for (Enumeration<DefaultMutableTreeNode> e = v.elements(); e.hasMoreElements(); ) {
                final DefaultMutableTreeNode node = e.nextElement();
                MutableTreeNode parent = (MutableTreeNode) node.getParent();

                if (parent != null) {
                    parent.remove(parent.getIndex(node));
                }

                addNode(node, genericTasksRoot, false);
            }

            // Remove first parent node sequence of empty package nodes:
            TreeNode[] oldPath = startOfTaskGroups.getPath();

            // The path runs from the tree root down; only package nodes are detached, so the root
            // and category nodes stay in place.
            for (TreeNode node : oldPath) {
                if (node instanceof PackageTreeNode) {
                    MutableTreeNode parent = (MutableTreeNode) node.getParent();

                    if (parent != null) {
                        parent.remove(parent.getIndex(node));
                    }
                }
            }
        }
    }

    /**
     * Returns the node to select if <code>selectedNode</code> is removed: its next
     * sibling or, if it is the last child, its previous sibling.
     */
    public DefaultMutableTreeNode getSiblingIfDeleted(DefaultMutableTreeNode selectedNode) {
        if (selectedNode == null) {
            return null;
        }

        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
        int siblings = 0;
        int index = 0;

        if (parentNode != null) {
            // Holds the index of the last child, so a node in that position returns its previous
            // sibling instead.
            siblings = treeModel.getChildCount(parentNode) - 1;
            index = treeModel.getIndexOfChild(parentNode, selectedNode);
        }

        DefaultMutableTreeNode nodeToSelect = (index == siblings) ? selectedNode.getPreviousSibling() : selectedNode.getNextSibling();

        return nodeToSelect;
    }

    /**
     * Initializes pane.
     */
    private void initGUI() {
        tree = new TaskTypesTree();

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tree);
        scrollPane.setPreferredSize(new Dimension(200, 150));
        scrollPane.setMinimumSize(new Dimension(50, 50));

        JPanel flow = new JPanel();

        showPackageTree = new JCheckBox(getText("showPackages"));
        showPackageTree.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                doSetShowClassPath();
            }
        });
        flow.add(showPackageTree);

        add(scrollPane, BorderLayout.CENTER);
        add(flow, BorderLayout.SOUTH);
    }

    /**
     * Returns text from resource file.
     */
    private String getText(String key) {
        return I18N.getString(TaskTypesTreePane.class, key);
    }

    class TaskTypesTree extends JTree {
        TaskTypesTree() {
            // Starts with no model; rebuildTree sets one once a scenario model is given.
            super((TreeModel) null);

            init();
        }

        private void init() {
            setLargeModel(true);
            setRootVisible(false);

            putClientProperty("JTree.lineStyle", "Angled");
            ToolTipManager.sharedInstance().registerComponent(this);
            setCellRenderer(new TaskTypesTreeRenderer());

            // Setup tree selection model and selection listener:
            TreeSelectionModel selectModel = getSelectionModel();
            selectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            selectModel.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent evt) {
                    nodeSelected();
                }
            });

            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    // Uses the press event with a click count above one, so the double-click
                    // action happens on the second press.
                    if ((evt.getSource() instanceof JTree) && (evt.getClickCount() > 1)) {
                        nodeDoubleClicked();
                    }
                }
            });
        }

        public String getToolTipText(MouseEvent e) {
            final TreePath path = getPathForLocation(e.getX(), e.getY());

            if (path == null) {
                return null;
            }

            final Object o = path.getLastPathComponent();

            if (o == null) {
                return null;
            }

            if (o instanceof TaskNode) {
                final TaskNode tn = (TaskNode) o;
                final String desc = tn.getDescription();

                if (desc != null && desc.length() > 0) {
                    return desc;
                }
            }

            // An empty label gives no tooltip at all instead of an empty popup.
            if (o.toString().equals("")) {
                return null;
            }

            return o.toString();
        }
    }
}
