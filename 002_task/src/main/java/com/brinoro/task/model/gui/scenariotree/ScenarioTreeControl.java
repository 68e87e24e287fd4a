/*
 * Swing panel that wraps a ScenarioTree and drives it through named ActionCommands registered with
 * the shared ActionManager. Those commands cover create, copy, cut, paste, move, expand, collapse,
 * parameter replacement and the debug toolbar. After each command, and after selection, ancestor
 * or clipboard-ownership changes, enableControls recomputes which commands are active. It uses the
 * selection, debug mode, clipboard state and the node's position among its siblings. The displayed
 * flag, driven by the ancestor listener, keeps every command disabled while the panel is not
 * attached. Clipboard transfer goes through the shared ClipboardHandler, and pending edits of the
 * last selected node are applied before copy, cut and removal. init must run initActions before
 * showDebugToolBar, because the latter uses the toggle those actions create.
 */
package com.brinoro.task.model.gui.scenariotree;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.scenariotree.datatransfer.ClipboardHandler;
import com.brinoro.task.model.gui.scenariotree.datatransfer.DnDAdapter;
import com.brinoro.task.model.gui.tasktype.TaskTypesChooser;
import com.brinoro.task.model.gui.tasktype.TaskTypesPanelCallback;

import java.awt.BorderLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.swing.xmlactions.StateChangeAction;

/**
 * A controller class managing the Swing scenario tree component.
 *
 */
public class ScenarioTreeControl extends JPanel implements ClipboardOwner, TaskTypesPanelCallback {

    /**
     * Created in initTreePanel during construction; almost every method delegates to it.
     */
    protected ScenarioTree tree;
    /**
     * Stays null until setScenarioModel is called; the task types chooser is given this value.
     */
    private ScenarioModel scenarioModel;

    protected ActionManager actionManager;

    private ActionCommand createCommand;
    private ActionCommand createScenarioCommand;
    private ActionCommand createTaskSequenceCommand;
    private ActionCommand copyCommand;
    private ActionCommand pasteCommand;
    private ActionCommand cutCommand;
    private ActionCommand moveUpCommand;
    private ActionCommand moveDownCommand;
    private ActionCommand replaceTaskParametersCommand;
    private ActionCommand treeExpandCommand;
    private ActionCommand treeCollapseCommand;

    /**
     * Its execute(boolean) receives the toggle state rather than taking no argument.
     */
    private ActionCommand showDebugToolbarCommand;
    /**
     * The action returned when the debug command is registered, kept so showDebugToolBar can keep
     * its selected state in step.
     */
    private StateChangeAction showDebugToolbarToggle;

    /**
     * Created lazily on first use and then reused.
     */
    private TaskTypesChooser taskTypesChooser;

    private ClipboardHandler clipboardHandler;

    /**
     * True only while the panel is in a displayed ancestor hierarchy; enableControls disables
     * everything when it is false.
     */
    private boolean displayed = false;

    public ScenarioTreeControl(ActionManager actionManager) {
        this.actionManager = actionManager;

        // Runs before clipboardHandler is assigned. That is only harmless because enableControls
        // returns early while displayed is still false.
        init();

        // Get the clipboard handler
        clipboardHandler = ClipboardHandler.getInstance();

        // Refresh controls when this component is displayed or removed
        addAncestorListener(new AncestorListener() {
            // Becoming visible is the first point at which commands can be enabled.
            public void ancestorAdded(AncestorEvent e) {
                displayed = true;
                enableControls();
            }
            public void ancestorMoved(AncestorEvent e) {
            }
            public void ancestorRemoved(AncestorEvent e) {
                // Edits are written back before the panel goes away, then every command is
                // disabled.
                applyChangesForLastSelectedNode();
                displayed = false;
                enableControls();
            }
        });

        // Re-fires the tree's debugMode change from this panel, so listeners on the panel see
        // debug switches.
        tree.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                if(ev.getPropertyName().equals("debugMode")) {
                    firePropertyChange("debugMode",ev.getOldValue(),ev.getNewValue());
                }
            }
        });

    }


    /**
     * Changes the toolbar and the toggle together, so a menu item and the toolbar cannot disagree.
     */
    public void showDebugToolBar(boolean show) {
        tree.showDebugToolBar(show);
        showDebugToolbarToggle.setSelected(show);
    }

    public boolean isDebugToolBarVisible() {
        return tree.isDebugToolBarVisible();
    }

    public void setDebugMode(boolean debug) {
        tree.setDebugMode(debug);
    }
    public boolean isDebugMode() {
        return tree.isDebugMode();
    }

    /**
     * Order matters here: actions, then the tree, then the debug toolbar state, which needs both
     * the toggle and the tree.
     */
    private void init() {
        setLayout(new BorderLayout());
        initActions();
        JPanel treePanel = initTreePanel();

        // Show or hide the debug toolbar according to the toggle state
        boolean isDebugToolbarVisible = showDebugToolbarToggle.isSelected();
        showDebugToolBar(isDebugToolbarVisible);
        tree.setShowDebugAction(showDebugToolbarCommand);

        // At this point displayed is false, so this call only disables the commands.
        enableControls();
        add(BorderLayout.CENTER, treePanel);
    }

    /**
     * Init actions.
     */
    protected void initActions() {

        // Opens the type chooser when a single non-root node is selected. Otherwise it creates a
        // node directly with the same code used for nodes picked in the chooser.
        createCommand = new ActionCommand(this, "create-command") {
            public void execute() {
                AbstractInfoNode selectedNode = tree.getTreeSelectionModel().getSelectedNode();
                if (selectedNode != null &&
                        tree.getTreeSelectionModel().getSelectionCount() == 1 &&
                        !(selectedNode instanceof TaskSequenceRootNode)) {
                    showTaskTypesChooser(true);
                } else {
                    // Since enableControls enables this command only for a single selection, this
                    // branch is reached through the action when that selection is the root.
                    tree.createNode(1, null);
                    enableControls();
                }
            }
        };

        // This command and the task sequence command have the same body. enableControls offers the
        // first only for a selected root and the second only for a non-root selection.
        createScenarioCommand = new ActionCommand(this, "create-scenario-command") {
            public void execute() {
                tree.createNode(2, null);
                enableControls();
            }
        };

        createTaskSequenceCommand = new ActionCommand(this, "create-task-sequence-command") {
            public void execute() {
                tree.createNode(2, null);
                enableControls();
            }
        };

        copyCommand = new ActionCommand(this, "copy-command") {
            public void execute() {
                // Pending edits are applied first so the copied nodes carry them.
                applyChangesForLastSelectedNode();
                try {
                    clipboardHandler.setTreeNodeContent(ScenarioTreeControl.this, tree.getCopyCutNodes());
                } catch (IllegalStateException se) {
                    // A busy clipboard only logs; nothing is copied, but the controls are still
                    // refreshed.
                    System.out.println("Can't copy to clipboard. Clipboard busy?");
                }

                enableControls();
            }
        };

        pasteCommand = new ActionCommand(this, "paste-command") {

            public void execute() {
                // Nodes come back from the shared handler with this panel as the requester.
                AbstractInfoNode[] nodes = clipboardHandler.getTreeNodeContent(ScenarioTreeControl.this);
                tree.pasteNodes(nodes);
                enableControls();
            }
        };

        cutCommand = new ActionCommand(this, "cut-command") {

            public void execute() {

                applyChangesForLastSelectedNode();

                AbstractInfoNode[] cutNodes = tree.getCopyCutNodes();

                // No nodes to cut means nothing happens, not even a control refresh.
                if (cutNodes == null) {
                    return;
                }

                // Nodes are removed from the tree only after the clipboard accepted them. A busy
                // clipboard therefore leaves the tree unchanged.
                try {
                    // Put the content to clipboard handler
                    clipboardHandler.setTreeNodeContent(ScenarioTreeControl.this, cutNodes);

                    // Remove node
                    tree.cutNodes(cutNodes);

                } catch (IllegalStateException se) {
                    System.out.println("Can't copy to clipboard. Clipboard busy?");
                }

                enableControls();
            }
        };

        moveUpCommand = new ActionCommand(this, "move-up-command") {

            public void execute() {
                tree.moveSelectedNodeUp();
                enableControls();
            }
        };

        moveDownCommand = new ActionCommand(this, "move-down-command") {

            public void execute() {
                tree.moveSelectedNodeDown();
                enableControls();
            }
        };

        // This command does not refresh the controls afterwards.
        replaceTaskParametersCommand = new ActionCommand(this, "replace-task-parameters-command") {

            public void execute() {
                tree.showTaskParameterReplacorDialog();
            }
        };

        treeExpandCommand = new ActionCommand(this, "tree-expand-command") {
            public void execute() {
                tree.expandTreeOneLevel();
                enableControls();
            }
        };

        treeCollapseCommand = new ActionCommand(this, "tree-collapse-command") {
            public void execute() {
                tree.collapseTreeOneLevel();
                enableControls();
            }
        };

        showDebugToolbarCommand = new ActionCommand(this, "show-debug-toolbar-command") {
            // The state argument is used directly, so the toolbar follows the toggle's state.
            public void execute(boolean bool) {
                showDebugToolBar(bool);
                enableControls();
            }
        };

        // Registration hands each command to the action manager.
        actionManager.addActionCommand(createCommand);
        actionManager.addActionCommand(createScenarioCommand);
        actionManager.addActionCommand(createTaskSequenceCommand);
        actionManager.addActionCommand(cutCommand);
        actionManager.addActionCommand(copyCommand);
        actionManager.addActionCommand(pasteCommand);
        actionManager.addActionCommand(moveUpCommand);
        actionManager.addActionCommand(moveDownCommand);
        actionManager.addActionCommand(replaceTaskParametersCommand);
        actionManager.addActionCommand(treeExpandCommand);
        actionManager.addActionCommand(treeCollapseCommand);
        // The registration result is cast through Object to StateChangeAction; the value must
        // really be one or this cast fails at construction.
        showDebugToolbarToggle = (StateChangeAction) (Object) actionManager.addActionCommand(showDebugToolbarCommand);
    }

    

    /**
     * Creates the tree, turns on instance counts in the labels, hooks selection changes and
     * enables drag and drop on the underlying JTree.
     */
    private JPanel initTreePanel() {
        tree = new ScenarioTree(actionManager);

        tree.setShowInstancesCount(true);
        
        tree.getTreeSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // On every selection change, the tree is told about it before the command states
                // are recomputed.
                tree.selectionActivated();
                enableControls();
            }
        });


        // Dnd handling
        new DnDAdapter(tree.getJTree());

        // The ScenarioTree itself is returned as the panel added to the centre.
        return tree;
    }


    /**
     * Return selected nodes.
     *
     * @return AbstractInfoNode[] Selected node(s)
     */
    public AbstractInfoNode[] getSelectedNodes() {
        return tree.getTreeSelectionModel().getSelectedNodes();
    }

    /**
     * Used for cut operation. Remove the node from tree.
     * @param nodes copy.
     */
    public void cutNodes(AbstractInfoNode[] nodes) {
        tree.cutNodes(nodes);
    }        

    /**
     * Used for paste operation. Paste nodes from clipboard.
     * @param nodes copy.
     */
    public void pasteNodes(AbstractInfoNode[] nodes) {
        tree.pasteNodes(nodes);
    }

    /**
     * Creates the TaskTypesChooser if needed and sets its scenario model.
     */
    private void initTaskTypesChooser(ScenarioModel scenarioModel) {
        // Only the first call constructs the chooser; later calls only pass it the current
        // scenario model.
        if (taskTypesChooser == null) {
            taskTypesChooser = new TaskTypesChooser(this, actionManager);
        }
        taskTypesChooser.setScenarioModel(scenarioModel);
    }

    public void autoExpandTree() {
        tree.autoExpandTree();
    }

    /*
     * A TaskTypesPanelCallback implementation.
     *
     */
    /**
     * Notification for double click in panel.
     *
     * @param node the clicked node
     */
    public void nodeDoubleClicked(AbstractInfoNode node) {
        // A TaskNode is cloned, so the chooser's own node is never inserted into the tree. A
        // TaskSequenceNode creates a node with the same code as the scenario command.
        if (node != null) {
            if (node instanceof TaskNode) {
                tree.createNode(1, (TaskNode) node.clone());
            }
            if(node instanceof TaskSequenceNode) {
                tree.createNode(2, null);
            }
        }
    }

    /**
     * Passes the stored scenario model, which may still be null if setScenarioModel was never
     * called.
     */
    private void showTaskTypesChooser(boolean bool) {
        initTaskTypesChooser(scenarioModel);
        taskTypesChooser.setVisible(bool);
    }

    /**
     * Notification for selection made in panel.
     * @see TaskTypesPanelCallback
     */
    public void nodeSelected(AbstractInfoNode node) {
    }

    /*
     * TaskTypesPanelCallback implementation ends.
     */
    protected void createTaskNode() {
        showTaskTypesChooser(true);
    }

    /**
     * Use only to set the scenario model, not to update it...
     */
    public void setScenarioModel(ScenarioModel scenarioModel) {
        // Stores the model, then hands it to the chooser and the tree.
        this.scenarioModel = scenarioModel;
        initTaskTypesChooser(scenarioModel);
        tree.setScenarioModel(scenarioModel);

    }

    /**
     * Apply last selected nodes changes to beans.
     */
    public void applyChangesForLastSelectedNode() {
        tree.applyChangesForLastSelectedNode();
    }

    public void setActiveFlagForSelection() {
        tree.setActiveFlagForSelection();
    }

    public ArrayList getLogicalNames() {
        return tree.getLogicalNames();
    }

    /**
     * Recomputes every command's enabled state from the current tree. The method reads the
     * selection, the debug mode, the clipboard content and the selected node's position among its
     * siblings.
     */
    protected void enableControls() {               
        
        
        // While hidden, the chooser and the commands are disabled.
        if(!displayed) {
            // The chooser exists only after a scenario model was set or a create opened it.
            if(taskTypesChooser != null) {
                taskTypesChooser.setEnabled(false);
            }
            createCommand.setEnabled(false);
            createScenarioCommand.setEnabled(false);
            createTaskSequenceCommand.setEnabled(false);
            cutCommand.setEnabled(false);
            copyCommand.setEnabled(false);
            pasteCommand.setEnabled(false);
            moveUpCommand.setEnabled(false);
            moveDownCommand.setEnabled(false);
            replaceTaskParametersCommand.setEnabled(false);
            treeExpandCommand.setEnabled(false);
            treeCollapseCommand.setEnabled(false);
            return;
        }
      
        
        // Everything below needs the panel to be displayed, and both models come from the tree.
        ScenarioTreeSelectionModel selectionModel = tree.getTreeSelectionModel();
        ScenarioTreeModel treeModel = tree.getTreeModel();

        // A tree holding only its root with nothing selected gets the root selected. This code
        // expects the root to be a TaskSequenceRootNode.
        if(selectionModel.getSelectionCount() == 0 && tree.getNodeCount() == 1) {
            TaskSequenceRootNode root = (TaskSequenceRootNode) treeModel.getRoot();
            tree.setSelection(root);            
        }

        boolean oneNodeSelected = (selectionModel.getSelectionCount() == 1);


        // True only when exactly one node is selected and it is the root. A multi-node selection
        // therefore never counts as root selected.
        boolean rootSelected = oneNodeSelected &&
                selectionModel.getSelectedNode() instanceof TaskSequenceRootNode;

        // Root can not add tasks
        if(taskTypesChooser != null) {
            // The chooser is disabled while the root is selected, since tasks cannot be added to
            // the root.
            boolean enable = true;
            if(rootSelected) {
                enable = false;
            }
            taskTypesChooser.setEnabled(enable);
        }

        // Determine paste status only one time
        boolean isClipboardContentDefined = false;
        // Any failure while asking the clipboard counts as having no content, so paste stays
        // disabled.
        try {
            isClipboardContentDefined = clipboardHandler.isContentDefined(this);
        } catch (Throwable th) {
            // isContentDefined throws IllegalStateException if clipboard is busy
        }
        boolean clipboardActive = oneNodeSelected && isClipboardContentDefined;

        // Determine move up/down
        int siblings = 0;
        // siblings holds the highest child index of the selected node's parent, and index holds
        // the node's own position. A parent with three children and the middle one selected gives
        // siblings 2 and index 1, so both moves are enabled.
        int index = 0;
        if (selectionModel != null && selectionModel.getSelectedParentNode() != null) {

            // Get max index
            siblings = treeModel.getChildCount(selectionModel.getSelectedParentNode()) - 1;

            // Current index
            index = treeModel.getIndexOfChild(selectionModel.getSelectedParentNode(), selectionModel.getSelectedNode());
        }

        // In debug mode all editing commands are disabled; expand and collapse are not affected.
        boolean editMode = !tree.isDebugMode();
        
        createCommand.setEnabled(editMode && oneNodeSelected);
        createScenarioCommand.setEnabled(editMode && rootSelected && oneNodeSelected);
        createTaskSequenceCommand.setEnabled(editMode && !rootSelected && oneNodeSelected);

        // Cut and copy accept any non-empty selection, except a single selected root.
        cutCommand.setEnabled(editMode && !rootSelected && selectionModel.getSelectionCount() > 0);
        copyCommand.setEnabled(editMode && !rootSelected && selectionModel.getSelectionCount() > 0);
        // clipboardActive already includes oneNodeSelected, so paste needs one selected node and
        // defined clipboard content.
        pasteCommand.setEnabled(editMode && oneNodeSelected && clipboardActive);

        // Move up/down
        moveUpCommand.setEnabled(editMode && oneNodeSelected && !rootSelected && siblings > 0 && index > 0);
        // With a single child, siblings is 0, so neither move is enabled. Down needs the index to
        // be below the highest index.
        moveDownCommand.setEnabled(editMode && oneNodeSelected && !rootSelected && siblings > 0 && index < siblings);


        // Task parameters
        replaceTaskParametersCommand.setEnabled(editMode && selectionModel.getSelectionCount() > 0);

        // Tree expand/collapse
        treeExpandCommand.setEnabled(tree.getNodeCount() > 1);
        // Collapse is always enabled once the panel is displayed; expand needs more than one node.
        treeCollapseCommand.setEnabled(true);
    }

    /**
     * Busy and ready state are applied through the utility to this whole panel.
     */
    protected void setBusy() {
        PureSwingUtil.setBusy(this);
    }

    protected void setReady() {
        PureSwingUtil.setReady(this);
    }

    public void setScenarioTreeRenderer(ScenarioTreeRenderer renderer) {        
        tree.setScenarioTreeRenderer(renderer);
    }

    //-------------------------------------------------------------------------
    // ClipboardOwner interface
    //-------------------------------------------------------------------------
    public void lostOwnership(Clipboard clip, Transferable contents) {
        // Losing clipboard ownership can change whether paste is possible, so the states are
        // recomputed.
        enableControls();
    }

}
