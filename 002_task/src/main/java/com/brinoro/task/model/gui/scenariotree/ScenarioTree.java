package com.brinoro.task.model.gui.scenariotree;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioModelAdapter;
import com.brinoro.task.model.ScenarioModelEvent;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.debug.DebugPanel;
import com.brinoro.task.model.gui.objectprops.ObjectPropsEvent;
import com.brinoro.task.model.gui.objectprops.ObjectPropsHandler;
import com.brinoro.task.model.gui.objectprops.ObjectPropsListener;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;
import com.brinoro.task.model.gui.objectprops.TaskSequenceDistributorObjectPanel;
import com.brinoro.task.model.gui.objectprops.TaskSequenceObjectPanel;
import com.brinoro.task.model.gui.replacor.TaskParameterReplacor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.BackgroundPanel;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

public class ScenarioTree extends JPanel implements ObjectPropsListener {

	private JTree jtree; // The tree visual.
	// The ScenarioModel that model data for this tree
	private ScenarioModel scenarioModel;
	private ScenarioTreeModel treeModel; // The ScenarioTreeModel that the tree views.
	private ScenarioTreeSelectionModel selectionModel;
	private ScenarioTreeRenderer renderer;
	private ScenarioModelAdapter scenarioModelAdapter;

	private TaskParameterReplacor replacor;
	private ActionManager actionManager;
	private AbstractInfoNode lastSelectedNode; // We keep track of last selected node, user can change values when control goes away from an object props pane, and we apply these.

	private CardLayout cards; // The Class variable switches between all panels, making it possible to change panel when selection changes.
	private JPanel cardsPanel;
	private JPanel emptyPanel; // The panel that is showed when no list members or tree list members are selected
	private JPanel multiPanel; // The panel that is showed when multiple list members are selected
	private JPanel disconnectPanel; // The panel that is showed if theres no connection...
	private JPanel metricsPanel;
	private JPanel objectProps;

	private JComponent debugToolBar;
	private DebugPanel debugPanel;
	private ActionCommand toggleDebugAction;


    private ObjectPropsHandler objectPropsHandler;

	private JLabel treeTasksInstances;
	private JLabel selectedTasksCount;

	// We have logic to see if this panel is part of application or not
	private boolean displayed = false;


	private int maxNodesForExpandAll = 100;
	private int maxLevelsForLimitedExpandAll = 1;

	private static final boolean TRACE = false;
	public static final String EMPTY = "empty";
	public static final String MULTI = "multi";
	public static final String DISCONNECT = "disconnect";
	public static final String OBJECTPROPS = "objectprops";
	public static final String DEBUG = "debug";

	public static final int DEFAULT_VIEW = 0;
	public static final int READ_ONLY_VIEW = 1;
	public static final int RECORDER_VIEW = 2;
	private int objectPropsViewMode = DEFAULT_VIEW;

	boolean debugMode = false;
	public static final String DEBUG_MODE_PROPERTY = "debugMode";


	/**
	 * To override what information panel is shown, use the setInitialInformationPanel() method.
	 * To override what information panel is shown when multiple tree tasks are selected, use the
	 * setMultipelSelectionPanel() method.
	 */
	public ScenarioTree(ActionManager actionManager) {
		this.actionManager = actionManager;
		init();

		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e){
				displayed = true;
			}
			public void ancestorMoved(AncestorEvent e){}
			public void ancestorRemoved(AncestorEvent e){
				displayed = false;
			}
		});
	}

	public void toggleDebug() {
		toggleDebugAction.execute();
	}


	/**
	 * The order matters. Pending edits are pushed into the model before debugMode is set, because
	 * applyChangesForLastSelectedNode does nothing once debugMode is true. The selection is then
	 * cleared and restored so showNodeProperties picks the DEBUG card or the object props card for
	 * the new mode.
	 */
	public void setDebugMode(boolean mode) {
		boolean oldMode = debugMode;
		if (mode) {
			applyChangesForLastSelectedNode();
		}
		debugMode = mode;
		AbstractInfoNode sn = selectionModel.getSelectedNode();
		clearSelection();
		if (sn != null) {
			setSelection(sn);
		}
		if (treeModel != null) {
			TaskSequenceRootNode root = (TaskSequenceRootNode)treeModel.getRoot();
			if (mode) {
				// The root's client data is Boolean.TRUE while in debug mode and null otherwise.
				root.setClientData(Boolean.TRUE);
			} else {
				root.setClientData(null);
			}
		}
		if (mode) {
			debugToolBar.setVisible(true);
			switchCard(DEBUG);
			setShowTreeMetrics(false);
			revalidate();
		} else {
			setShowTreeMetrics(true);
		}
		debugPanel.setDebugMode(mode);

		// Fired only after all UI state has switched, with the old and new values, so listeners
		// see the finished mode.
		firePropertyChange(DEBUG_MODE_PROPERTY, oldMode, debugMode);
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void showDebugToolBar(boolean show) {
		debugToolBar.setVisible(show);
		if (!show) {
			// Hiding the toolbar also leaves debug mode, so debug mode never stays active without
			// its toolbar.
			setDebugMode(false);
		}
	}

	public boolean isDebugToolBarVisible() {
		return debugToolBar.isVisible();
	}

	/**
	 * The object props handler must exist before initObjectProps uses it, and cardsPanel must
	 * exist before the empty and multi panels are added to it as cards.
	 */
	private void init() {
		setLayout(new BorderLayout());

		objectPropsHandler = new ObjectPropsHandler();
		objectPropsHandler.addObjectPropsListener(this);

        JPanel treeRoot = new JPanel(new BorderLayout());
		treeRoot.add(initTreePanel(), BorderLayout.CENTER);

    	cards = new CardLayout();
    	cardsPanel = new JPanel(cards);



        metricsPanel = initTreeMetricsPanel();
        treeRoot.add(metricsPanel, BorderLayout.SOUTH);

    	objectProps = initObjectProps();
        // emptyPanel and multiPanel are still null here, so these calls install plain JPanels as
        // the EMPTY and MULTI cards.
        setInitialInformationPanel(emptyPanel);
        setMultipelSelectionPanel(multiPanel);
        disconnectPanel = initDisconnectPanel();


        debugPanel = new DebugPanel(this);
				debugToolBar = debugPanel.createToolBar();
				add(BorderLayout.NORTH, debugToolBar);

		cardsPanel.add(DISCONNECT, disconnectPanel);
		cardsPanel.add(OBJECTPROPS, objectProps);
		cardsPanel.add(DEBUG, debugPanel);
		cardsPanel.setMinimumSize(new Dimension(300, 500));

		JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeRoot, cardsPanel);
		add(BorderLayout.CENTER, splitter);
	}


	protected void setShowDebugAction(ActionCommand debugAction) {
		toggleDebugAction = debugAction;
	}


	/**
	 * Going to MULTI or EMPTY forgets lastSelectedNode, so a later apply cannot write the props of
	 * a panel that is no longer shown into a node.
	 */
	private void switchCard(String card) {
		// This method makes sure our class variable knows what panel to show for various switches.

		if (card.equals(MULTI) || card.equals(EMPTY)) {
			lastSelectedNode = null;
		}

		cards.show(cardsPanel, card);
	}


	private JPanel initTreePanel() {
		JPanel main = new JPanel(new BorderLayout());

        jtree = new JTree() {};

        jtree.setLargeModel(true);
        // The tree starts with no model until setScenarioModel supplies one.
        jtree.setModel(null);
        jtree.setRootVisible(true);

        jtree.putClientProperty("JTree.lineStyle", "Angled");

	setScenarioTreeRenderer(new ScenarioTreeRenderer());


	selectionModel = new ScenarioTreeSelectionModel();
	jtree.setSelectionModel(selectionModel);

	// Expanding or collapsing takes focus away from the props panel, so edits made there are
	// applied first.
	jtree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent e) {
            	applyChangesForLastSelectedNode();
            }
            public void treeExpanded(TreeExpansionEvent e) {
            	applyChangesForLastSelectedNode();
            }
	});


	// Keystrokes CTRL+C, CTRL+X, CTRL+V should not work in trees
        InputMap map = SwingUtilities.getUIInputMap(jtree, JComponent.WHEN_FOCUSED);
        map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));

	JScrollPane scrollPane = new JScrollPane();
	scrollPane.getViewport().add(jtree);
	scrollPane.setPreferredSize(new Dimension(200, 150));
	scrollPane.setMinimumSize(new Dimension(50, 50));

	main.add(scrollPane, BorderLayout.CENTER);
	return main;
    }


	private JPanel initTreeMetricsPanel() {
		//  This simple panel shows the instance metrics (total and selected tree task count).
		JPanel main = new JPanel(new BorderLayout());

		JPanel flow = new JPanel(new AlignLayout());
		flow.setBorder(BorderFactory.createTitledBorder(getText("tasksCount")));

		flow.add(new JLabel(getText("tasksInstances") + ": ", SwingConstants.RIGHT));
		treeTasksInstances = new JLabel("0/0");
		flow.add(treeTasksInstances);

		flow.add(new JLabel(getText("tasksSelected") + ": ", SwingConstants.RIGHT));
		selectedTasksCount = new JLabel("0/0");
		flow.add(selectedTasksCount);

		main.add(flow, BorderLayout.CENTER);
		return main;
	}


	protected JPanel initObjectProps() {
		JPanel main = new JPanel(new BorderLayout());
		main.add(objectPropsHandler, BorderLayout.CENTER);

		return main;
	}


	// Accessible so the renderer can be customized (if needed)
	protected void setScenarioTreeRenderer(ScenarioTreeRenderer renderer) {
		this.renderer = renderer;
		jtree.setCellRenderer(renderer);
	}

	/**
	 * This method will set the component shown beside the tree when no object is selected.
	 */
    public void setInitialInformationPanel(JPanel panel) {
    	emptyPanel = panel;
    	if (emptyPanel == null) {
    		emptyPanel = new JPanel();
    	}
		cardsPanel.add(EMPTY, emptyPanel);
	}


	public void setMultipelSelectionPanel(JPanel panel) {
		// This method will set the component shown beside the tree when multiple tree tasks are selected.
		multiPanel = panel;
		if (multiPanel == null) {
			multiPanel = new JPanel();
		}
		cardsPanel.add(MULTI, multiPanel);
	}


	public JPanel initDisconnectPanel() {
		BackgroundPanel disconnectPanel = new BackgroundPanel();
		String msg = getText("disconnectmsg");
		disconnectPanel.setLabel(msg, Color.red);
		return disconnectPanel;
	}




    /**
     * Clears the selection before swapping models so no props panel stays bound to a node of the
     * old model. The listener is moved from the old scenario model to the new one. The model must
     * not be null, because it is dereferenced right away.
     */
    public void setScenarioModel(ScenarioModel model) {
    	clearSelection();

		if (scenarioModel != null) {
			scenarioModel.removeScenarioModelListener(scenarioModelAdapter);
		}
		scenarioModel = model;

		scenarioModelAdapter = new ScenarioModelAdapter() {
			@Override
			public void customTaskTypesRemoved(ScenarioModelEvent e) {
				removeInvalidTasks(scenarioModel.getAllTaskTypes());
			}
		};
		scenarioModel.addScenarioModelListener(scenarioModelAdapter);

        treeModel = scenarioModel.getScenarioTreeModel();
        objectPropsHandler.setScenarioModel(scenarioModel);

		if (debugPanel != null) {
			debugPanel.setScenarioModel(scenarioModel);
		}

        // The tree is given the model even when it is null, and the task counts are reset, before
        // the early return.
        jtree.setModel(treeModel);
        setNumTasks();
        if (treeModel == null) {
            return;
        }

        autoExpandTree();

        // A new TreeModelListener is added on every call and is never removed, so reusing the same
        // tree model keeps earlier listeners attached.
        treeModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                trace("treeNodesChanged");
                setNumTasks();
            }
            public void treeNodesInserted(TreeModelEvent e) {
                trace("treeNodesInserted");
                setNumTasks();
            }
            public void treeNodesRemoved(TreeModelEvent e) {
                trace("treeNodesRemoved");
                setNumTasks();
            }
            public void treeStructureChanged(TreeModelEvent e) {
                trace("treeStructureChanged");
                setNumTasks();
            }
	    });
    }

    public ScenarioTreeModel getTreeModel() {
        return treeModel;
    }

    public ScenarioModel getScenarioModel() {
        return scenarioModel;
    }


    public DataSourceModel getDataSourceModel() {
        return scenarioModel.getDataSourceModel();
    }


    public ScenarioTreeSelectionModel getTreeSelectionModel() {
        return selectionModel;
    }


    protected JTree getJTree() {
        return jtree;
    }


    /**
     * This method is available to other objects to work on the ScenarioTree. It asks the
     * ScenarioTreeModel to add the given node of the given node type relative to the current
     * selection. If the tree model returns the inserted node, we make it visible and select it.
     * This method only works on the current selection.
     *
     * @param nodeType
     * @param newNode
     */
    public void createNode(int nodeType, AbstractInfoNode newNode) {

		AbstractInfoNode selectedNode = selectionModel.getSelectedNode();
		if (selectedNode == null) {
		    return;
		}


		// The tree model decides whether the node may be inserted relative to the selected node
		// and its parent.

		newNode = treeModel.add(selectedNode, selectionModel.getSelectedParentNode(), nodeType, newNode);
		if (newNode != null) {
			jtree.makeVisible(new TreePath(newNode.getPath()));
			setSelection(newNode);
		}
	}



    /**
     * Returns the selected nodes with any node whose ancestor is also selected left out, so a
     * subtree is copied or cut only once. An empty selection gives an empty array.
     */
    public AbstractInfoNode[] getCopyCutNodes() {
    	List<AbstractInfoNode> nodeList = new ArrayList<>();
    	TreePath[] selPaths = selectionModel.getSelectionPaths();
		if (selPaths != null) {
			TreePath[] filteredPaths = removeDescendants(selPaths);

			for (TreePath path : filteredPaths) {
			    AbstractInfoNode node = (AbstractInfoNode) path.getLastPathComponent();
			    nodeList.add(node);
			}
	    }
    	return nodeList.toArray(new AbstractInfoNode[nodeList.size()]);
    }


    /**
     * Pasting is refused in debug mode. It assumes a node is selected, since selectedNode is
     * dereferenced after the paste.
     */
    public void pasteNodes(AbstractInfoNode[] clipboardNodes) {

		if (debugMode) {
			showError(getText("paste.errormsg"));
			return;
		}

		AbstractInfoNode selectedNode = selectionModel.getSelectedNode();
		AbstractInfoNode parentNode = selectionModel.getSelectedParentNode();

		treeModel.pasteNodes(selectedNode, parentNode, clipboardNodes);
		jtree.makeVisible(new TreePath(selectedNode.getPath()));
        PureSwingUtil.expandTree(jtree, selectedNode, 1);
    }


    /**
     * Stops at the first root node it meets, so nodes earlier in the array may already be removed
     * by then. The node to select comes from the last node processed.
     */
    public void cutNodes(AbstractInfoNode[] selectedNodes) {
	    // Get the next sibling, previous sibling or parent so that we can have select something else when we
	    // cut info selected tasks (for deletion).
	    TreePath pathToSelect = null;
	    for (AbstractInfoNode selectedNode : selectedNodes) {
            // we try not to delete the root
            if (selectedNode instanceof TaskSequenceRootNode) {
                return;
	        }
            // The sibling or neighbour is worked out before removal. When there is none, the row
            // above is used. Row 0 is the root, so row > 0 prevents selecting nothing when the
            // removed node is at the top.
            AbstractInfoNode nodeToSelect = treeModel.getSiblingIfDeleted(selectedNode);
            if (nodeToSelect == null)
            {
                TreePath currentPath = new TreePath(selectedNode.getPath());
                int row = jtree.getRowForPath(currentPath);
                if (row > 0) {
                    pathToSelect = jtree.getPathForRow(--row);
                }

            } else {
                pathToSelect = new TreePath(nodeToSelect.getPath());
            }
            treeModel.removeNodeFromParent(selectedNode);
        }
        if (pathToSelect != null)
        {
            setSelection(pathToSelect);
        }
        else
        {
            clearSelection();
        }
    }



    /**
     * Moves the selected node one step up in the tree.
     *
     */
    public void moveSelectedNodeUp() {
    	applyChangesForLastSelectedNode();

    	AbstractInfoNode current = selectionModel.getSelectedNode();
		AbstractInfoNode parent = selectionModel.getSelectedParentNode();

		treeModel.moveUp(current, parent);
		setSelection(current);
	}


    /**
     * Moves the selected node one step down in the tree.
     *
     */
    public void moveSelectedNodeDown() {
    	applyChangesForLastSelectedNode();
    	AbstractInfoNode current = selectionModel.getSelectedNode();
		AbstractInfoNode parent = selectionModel.getSelectedParentNode();

		treeModel.moveDown(current, parent);
		setSelection(current);
	}


    /**
     * This method will remove TaskNodes in the tree that are not in the tasks list.
     */
    public void removeInvalidTasks(Vector tasks)
    {
    	if (treeModel != null) {
    		treeModel.removeInvalidTasks(tasks);
    	}
    }



    public void setSelection(TreePath path) {
    	if (path != null) {
		    selectionModel.setSelectionPath(path);
		    jtree.makeVisible(path);
		    jtree.scrollPathToVisible(path);
    	} else {
    		clearSelection();
    	}
    }


    public void setSelection(AbstractInfoNode node) {
    	if (node != null) {
			TreePath path = new TreePath(node.getPath());
			setSelection(path);
    	} else {
    		clearSelection();
    	}
    }


    /**
     * The replace dialog is modal in effect: its values are read after showInDialog returns. One
     * replacor is kept and reused between calls.
     */
    public void showTaskParameterReplacorDialog()
    {
    	applyChangesForLastSelectedNode();

      // Get the selected tasks and from that a list of task distinct types.
      Vector selectedTaskNodes = selectionModel.getTaskNodesInSelectionTree(treeModel);
      Vector distinctSelectedTasks = treeModel.getDistinctTaskNodes(selectedTaskNodes);

      if (replacor == null)
      {
        replacor = new TaskParameterReplacor();
      }
      replacor.setInitialTasks(distinctSelectedTasks);


      replacor.showInDialog();

      boolean isCancelled = replacor.getIsCancelled();
      if (isCancelled)
      {
          return;
      }


	  Vector selectedParameters = replacor.getSelectedTaskParameters();
	  Object fromValue = replacor.getOldValue();
      Object toValue = replacor.getNewValue();
      int fromStrategy = replacor.getFromStrategy();
      int toStrategy = replacor.getToStrategy();

      replaceTaskParameters(selectedTaskNodes, selectedParameters,
    		  fromValue, toValue, fromStrategy, toStrategy);
	}


	/**
	 * Keeps only top-most paths: a path is dropped when any other selected path is its ancestor,
	 * so copying a parent and its child yields the parent once. O(n²) over the selection; an empty
	 * array returns an empty array.
	 */
	protected TreePath[] removeDescendants(TreePath[] paths) {
		List<TreePath> newPaths = new ArrayList<>();
		for (int i=0; i<paths.length; i++) {
		    TreePath path = paths[i];
		    boolean hasParent = false;
		    for (int j=0; j<paths.length; j++) {
				// TreePath.isDescendant(path) is true when path is paths[j] itself or below it;
				// the j != i test stops a path from counting itself as its own parent.
				if(j != i && paths[j].isDescendant(path)) {
			    	hasParent = true;
				}
		    }
		    if (!hasParent) {
		    	newPaths.add(path);
		    }
		}
		return newPaths.toArray(new TreePath[newPaths.size()]);
	}


	/**
	 * Same filtering as removeDescendants but on nodes, keeping the order of the input. Example:
	 * nodes {A, A/B, C} give {A, C}.
	 */
	private AbstractInfoNode[] removeDescendantsFromNodeArray(AbstractInfoNode[] nodes) {
		TreePath[] paths = new TreePath[nodes.length];
		int i;
		for (i=0; i<nodes.length; i++) {
		    paths[i] = new TreePath(treeModel.getPathToRoot(nodes[i]));
		}

		int removeCount = 0;
		for (i=0; i<paths.length; i++) {
		    for (int j=0; j<paths.length; j++) {
				// The paths[j] != null test means a path already dropped can no longer hide
				// another. With duplicate nodes the first copy is dropped by the second and the
				// second then survives, so exactly one copy remains.
				if (i != j && paths[j] != null && paths[j].isDescendant(paths[i])) {
				    paths[i] = null;
				    removeCount++;
				    break;
				}
		    }
		}

		// removeCount is raised at most once per i because of the break, so the result length
		// always matches the non-null paths left.
		AbstractInfoNode[] result = new AbstractInfoNode[nodes.length - removeCount];
		int j = 0;
		for (i=0; i<paths.length; i++) {
			if (paths[i] != null) {
			    result[j++] = nodes[i];
			}
		}
		return result;
	}



    /**
     * This method will replace values in TaskParameters.
     *
     * @param selectedTasks Vector
     * @param selectedParameters Vector
     * @param fromValue Object
     * @param toValue Object
     * @param fromStrategy int
     * @param toStrategy int
     */

    private void replaceTaskParameters(Vector selectedTasks, Vector selectedParameters, Object fromValue, Object toValue, int fromStrategy, int toStrategy)
    {
      // May be null when no parameters were chosen; the message then counts none.
      Vector v = getTaskParametersFor(selectedTasks, selectedParameters);


      String msg = I18N.getString(ScenarioTree.class, "replaceInfo", new Object[]{Integer.toString(v == null ? 0 : v.size()), Integer.toString(selectedTasks.size())});

      Object[] options = {getText("ok"), getText("cancel")};
      int res = JOptionPane.showOptionDialog(this,
            msg,
            getText("performReplace"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, options, options[0]);
      if (res != JOptionPane.YES_OPTION)
      {
        return;
      }

      if (v != null)
      {
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
          TaskParameter tp = (TaskParameter)e.nextElement();

          // Booleans are always set to the new value whatever the from strategy. For strings,
          // strategy 0 replaces the whole value, 1 replaces it only when it equals fromValue, and
          // 2 acts on a substring match, either replacing that part (toStrategy 1) or the whole
          // value.
          Class type = tp.getParmType();
          if (type.equals(Boolean.class))
          {
        	  tp.setValue(Boolean.valueOf(toValue.toString()));
          } else if (type.equals(String.class) || type.equals(StringBuffer.class))
          {

            String strValue = tp.getValue().toString();

            // strings can be entirely replaced, or by replacing some part, one way or another!!
            if (fromStrategy == 0) {
            	tp.setValue(toValue);
            } else if (fromStrategy == 1) {
            	if (strValue.equals(fromValue)) {
            		tp.setValue(toValue);
            	}
            } else if (fromStrategy == 2) {
            	if (toStrategy == 1) {
            		String tmpStr = replaceString(strValue, (String)fromValue, (String)toValue);
            		tp.setValue(tmpStr);
            	} else {
            		if (strValue.indexOf((String)fromValue) != -1) {
            			tp.setValue(toValue);
            		}
            	}
            }
          } else if (type.equals(Integer.class) || type.equals(Float.class) || type.equals(Double.class) || type.equals(Long.class))
          {
            String currStr = tp.getValue().toString();
            String matchStr =  fromValue.toString();

            boolean isError = false;
            int index = type.getName().lastIndexOf(".");
            String typeName = type.getName().substring(index + 1);
            String errMsg = I18N.getString(ScenarioTree.class, "replace.errormsg", new Object[]{typeName});

            try {
            if (type.equals(Integer.class)) {
            	// A Long new value for an Integer parameter is narrowed only when it lies within
            	// the int range. Example: 3000000000 is over Integer.MAX_VALUE, so the error is
            	// shown and the whole replace stops.
            	if (toValue.getClass().getName().equals(Long.class.getName())) {
            		Long lTmp = (Long)toValue;
            		if (lTmp.longValue() < Integer.MIN_VALUE || lTmp.longValue() > Integer.MAX_VALUE) {
            			isError = true;
            		} else {
            			toValue = lTmp.intValue();
            		}
            	}
            } else if (type.equals(Float.class)) {
            	if (toValue.getClass().getName().equals(Double.class.getName())) {
            		Double dTmp = (Double) toValue;
                    if ( !(dTmp.floatValue() > -Float.MAX_VALUE) && dTmp.floatValue() != -Float.MAX_VALUE ||
                          !(dTmp.floatValue() < Float.MAX_VALUE) && dTmp.floatValue() != Float.MAX_VALUE) {
                      isError = true;
                    } else {
                    	toValue = dTmp.floatValue();
                    }
                  }
                }
              // Returning here leaves parameters handled earlier in the loop already changed.
              if (isError) {
            	showError(errMsg);
               	return;
              }
            } catch (NumberFormatException ex) {
            	ex.printStackTrace();
            }

    		if (fromStrategy == 0) {
                tp.setValue(toValue);
    		} else if (fromStrategy == 1) {
    			if (currStr.equals(matchStr)) {
    				tp.setValue(toValue);
    			}
    		}

            // The Iterations parameter is mirrored into the node's instance count, but only when
            // the new value was in fact stored.
            if (tp.getName().equals("Iterations") && toValue.equals(tp.getValue())) {
                tp.getTaskNode().setNoOfInstances(((Integer)tp.getValue()).intValue());
            }


          }
        }
      }

      // If we only had one node selected and we are viewing node properties, tell the property handler to re-present the node...
      if (selectedTasks.size() == 1 && selectedTasks.elementAt(0) instanceof TaskNode && selectionModel.getSelectedNode() instanceof TaskNode) {
    	  TaskNode currentNode = (TaskNode)selectedTasks.elementAt(0);
    	  showNodeProperties(currentNode);
      }
    }



    /**
     * This helper method returns the TaskParameters of the given tasks that match the
     * given parameters. This method is used by replaceTaskParameters that will iterate
     * over the result from this method.
     *
     */
    private static Vector getTaskParametersFor(Vector tasks, Vector parameters) {

      if (parameters == null) {
          return null;
      }
      Vector v = new Vector();
      Enumeration e = parameters.elements();
      while (e.hasMoreElements())
      {
        TaskParameter tp = (TaskParameter)e.nextElement();
        String className = tp.getTaskNode().getClassPath();
        Enumeration e1 = tasks.elements();
        while (e1.hasMoreElements())
        {

          TaskNode node = (TaskNode)e1.nextElement();
          if (node.getClassPath().equals(className))
          {
            TaskParameter parm = node.getTaskParameter(tp.getName());
            if (parm != null)
            {
              v.addElement(parm);
            }
            else if (tp.getName().equals("Iterations"))
            {
                parm = new TaskParameter("Iterations", "Iterations", Integer.class, node);
                parm.setValue(Integer.valueOf(node.getNoOfInstances()));
                v.addElement(parm);

            }
          }
        }
      }
      return v;
    }



    /**
     * Replaces every occurrence of oldString with newString. The search resumes after the inserted
     * text, so a newString that contains oldString is never replaced again. Example: "aa" with "a"
     * -> "ab" gives "abab". An empty oldString replaces nothing.
     */
    private static String replaceString(String orgin, String oldString, String newString)
    {
      int start = orgin.indexOf(oldString);
      while (start > -1 && oldString.length() > 0)
      {
        orgin = orgin.substring(0, start) + newString + orgin.substring(start + oldString.length(), orgin.length());
        // Advancing by newString.length() rather than oldString.length() is what stops the loop
        // from running forever when newString contains oldString.
        start = orgin.indexOf(oldString, start + newString.length());
      }
      return orgin;
    }


	/**
	 * Zero selected shows EMPTY. More than one shows the distributor nodes among them, which can
	 * be edited together, or else MULTI. One selected uses the debug view or object props. Object
	 * props follow the current view mode: RECORDER_VIEW passes mode 3 and READ_ONLY_VIEW mode 2.
	 */
	public void showNodeProperties(AbstractInfoNode node) {
		trace("+ showNodeProperties " + System.currentTimeMillis());

		if (jtree.getSelectionCount() < 1) {
			switchCard(EMPTY);
		} else if (jtree.getSelectionCount() > 1) {
			// If selections are more than one, decide what to do...
			// but the main reason for this test is to find out and present distribution nodes, as these can be multi-edited.
			lastSelectedNode = null;
			TreePath[] selected = jtree.getSelectionPaths();
			List<TaskSequenceDistributorNode> distNodes = new ArrayList<>();
			for (TreePath treePath : selected) {
			    if (treePath.getLastPathComponent() instanceof TaskSequenceDistributorNode) {
			        distNodes.add((TaskSequenceDistributorNode)treePath.getLastPathComponent());
			    }
			}
			// If we have any selected distribution nodes, show these...
	        if (distNodes.size() > 0) {
	        	TaskSequenceDistributorNode[] distNodeArr = new TaskSequenceDistributorNode[distNodes.size()];
	        	distNodes.toArray(distNodeArr);
				if (getObjectPropsViewMode() == RECORDER_VIEW) {
					objectPropsHandler.showObject(distNodeArr, 3);
				} else if (getObjectPropsViewMode() == READ_ONLY_VIEW) {
					objectPropsHandler.showObject(distNodeArr, 2);
				} else {
					objectPropsHandler.showObject(distNodeArr);
				}
	            switchCard(OBJECTPROPS);
	        } else {
	        	switchCard(MULTI);
	        }
        } else {
            // If debug mode is active, use debug view.
            if (debugMode) {
                switchCard(DEBUG);
                debugSelectionActivated(node);
            } else {
        		if (getObjectPropsViewMode() == RECORDER_VIEW) {
					objectPropsHandler.showObject(node, 3);
				} else if (getObjectPropsViewMode() == READ_ONLY_VIEW) {
					objectPropsHandler.showObject(node, 2);
				} else {
					objectPropsHandler.showObject(node);
				}
	            switchCard(OBJECTPROPS);
            }
        }
	    trace("- showNodeProperties " + System.currentTimeMillis());
	}


	public void makeVisibleAndScrollTo(AbstractInfoNode node) {
		trace("makeVisibleAndScrollTo");
		TreePath tp = new TreePath(node.getPath());
		jtree.makeVisible(tp);

		Rectangle bounds = jtree.getPathBounds(tp);
		if (bounds != null) {

		    // Adjust bounds width to include hierarchy.
		    bounds.x = 0;
		    if (bounds.width < getSize().width - 20) {
		    	bounds.width = getSize().width - 20;
		    }
		    jtree.scrollRectToVisible(bounds);
	    }
	}


	/**
	 * All active flags are cleared first. The root counts only when it is the only node selected,
	 * and then everything is flagged active; otherwise only the selected distributor nodes are
	 * made active.
	 */
	public void setActiveFlagForSelection() {
		treeModel.setActiveFlag(false);

		if (jtree.getSelectionCount() > 0) {

			AbstractInfoNode[] selectedNodes = getTreeSelectionModel().getSelectedNodes();
			for (AbstractInfoNode selectedNode : getTreeSelectionModel().getSelectedNodes()) {
				if (selectedNodes.length == 1 && selectedNode instanceof TaskSequenceRootNode) {
					treeModel.setActiveFlag(true);
					return;
				} else if (selectedNode instanceof TaskSequenceDistributorNode) {
					TaskSequenceDistributorNode node = (TaskSequenceDistributorNode) selectedNode;
					node.setActive(true);
				}
			}
		}
	}


	/**
	 * When only the root is selected, its direct children are used instead. Returns null rather
	 * than an empty list when no non-blank logical names are found.
	 */
	public ArrayList getLogicalNames() {
		ArrayList list = new ArrayList<>();

		if (jtree.getSelectionCount() > 0) {

			AbstractInfoNode[] selectedNodes = getTreeSelectionModel().getSelectedNodes();
			if (selectedNodes.length == 1 && selectedNodes[0] instanceof TaskSequenceRootNode) {
				AbstractInfoNode[] theNodes = new AbstractInfoNode[selectedNodes[0].getChildCount()];
				int i = 0;
				Enumeration e = selectedNodes[0].children();
				while (e.hasMoreElements()) {
					theNodes[i++] = (AbstractInfoNode)e.nextElement();
				}
				selectedNodes = theNodes;

			}

			for (AbstractInfoNode selectedNode : selectedNodes) {
				if (selectedNode instanceof TaskSequenceDistributorNode) {
					TaskSequenceDistributorNode node = (TaskSequenceDistributorNode) selectedNode;

					String logicalNames = node.getLogicalNames();
					if (logicalNames != null && logicalNames.trim().length() > 0) {
						list.add(logicalNames);
					}
				}
			}
			}
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}


	public void clearSelection() {
		showNodeProperties(null);
		lastSelectedNode = null;
		jtree.clearSelection();
		setNumTasks();
	}


	/**
	 * -1 expands every level. Other values are capped at the root's depth. Returns the depth
	 * actually used, so for a root of depth 3, expandTree(10) returns 3.
	 */
	public int expandTree(int levels) {
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();

    	if (levels == -1) {
			levels = root.getDepth();
			PureSwingUtil.expandTree(jtree, root);
		} else {
			int depth = root.getDepth();
			if (levels > depth) {
			    levels = depth;
		    }
			PureSwingUtil.expandTree(jtree, root, levels);
		}

		return levels;
	}


	public void expandTreeOneLevel() {
		int depth = getDepthForDeepestExpandedNode();
		depth++;
        expandTree(depth);
	}



	/**
	 * Collapses everything and then re-expands one level less; at depth 0 nothing is done.
	 */
	public void collapseTreeOneLevel() {
		int depth = getDepthForDeepestExpandedNode();
		if (depth == 0) {
		    return;
		}
		PureSwingUtil.collapseTree(jtree, (DefaultMutableTreeNode)treeModel.getRoot());
		depth--;
		expandTree(depth);
	}


	public int getDepthForDeepestExpandedNode() {
		return PureSwingUtil.getDepthForDeepestExpandedNode(jtree);
	}


	public int getNodeCount() {
		return treeModel != null ? PureSwingUtil.getAllChildCount((DefaultMutableTreeNode)treeModel.getRoot()) : 0;
	}


	public void setShowInstancesCount(boolean show) {
		renderer.setShowInstancesCount(show);
	}
	public boolean isShowInstancesCount() {
		return renderer.isShowInstancesCount();
	}



    public void setShowTreeMetrics(boolean show) {
		metricsPanel.setVisible(show);
		metricsPanel.revalidate();
	}

    public boolean isShowTreeMetrics() {
        return metricsPanel.isVisible();
    }

	public void setObjectPropsViewMode(int mode) {
		this.objectPropsViewMode = mode;
	}
	public int getObjectPropsViewMode() {
		return objectPropsViewMode;
	}


	public void setMaxNodesForExpandAll(int nodes) {
		// A negative limit becomes 1, so expand-all then happens only when the count is below 1.
		if(nodes < 0) {
			nodes = 1;
		}
		maxNodesForExpandAll = nodes;
	}

	public void setMaxLevelsForLimitedExpandAll(int levels) {
		if(levels < 0) {
			levels = 0;
		}
		maxLevelsForLimitedExpandAll = levels;
    }

	/**
	 * Small trees, with fewer nodes than maxNodesForExpandAll (100 by default), are expanded
	 * fully. Larger ones are expanded only to maxLevelsForLimitedExpandAll levels.
	 */
	public void autoExpandTree() {
		if (getNodeCount() < maxNodesForExpandAll) {
		    expandTree(-1);
	    } else {
	    	expandTree(maxLevelsForLimitedExpandAll);
        }
    }


	/**
	 * This method should only be called when necessary, ie when the scenario changes etc. Dont
	 * call this method every time selection changes!
	 */
	private void setNumTasks() {
		// While the metrics panel is hidden, as it is in debug mode, the counts are not recomputed
		// at all, so the labels stay as they were until the panel is shown and another model event
		// arrives.
		if (!isShowTreeMetrics()) {
			return;
        }

    	trace("+ setNumTasks " + System.currentTimeMillis());

        trace("treeModel: " + treeModel);
    	long[] count = {0, 0};
    	if (treeModel != null) {
    		count = treeModel.getMetrics();
    	}
    	String infStr = DistributionHandler.getInfiniteString();
		// Metrics are longs; counts at or above Integer.MAX_VALUE are shown with the distribution
		// handler's infinite marker rather than as numbers.
		String seqsStr = count[0] >= Integer.MAX_VALUE ? infStr : "" + count[0];
		String tasksStr = count[1] >= Integer.MAX_VALUE ? infStr : "" + count[1];

		// Show total and selected count.
		treeTasksInstances.setText(seqsStr + "/" + tasksStr);
        if (treeModel != null) {
			// Without a tree model the selection count is forced to 0/0, matching the total shown
			// above.
			count = selectionModel.getMetrics(treeModel);
        } else {
        	count[0] = 0;
        	count[1] = 0;
        }

   	    seqsStr = count[0] >= Integer.MAX_VALUE ? infStr : "" + count[0];
        tasksStr = count[1] >= Integer.MAX_VALUE ? infStr : "" + count[1];
        selectedTasksCount.setText(seqsStr + "/" + tasksStr);

		trace("- setNumTasks " + System.currentTimeMillis());
	}


	public AbstractInfoNode getSelectedNode() {
		return selectionModel.getSelectedNode();
	}

	public void selectionActivated() {
		trace("selectionActivated?");

		if (jtree.getSelectionCount() > 0) {
			trace("selectionActivated!");

            // The edits for the previous node are applied before lastSelectedNode moves to the new
            // selection; reversing this would write the old panel's values into the new node.
            applyChangesForLastSelectedNode();

            lastSelectedNode = selectionModel.getSelectedNode();

			if (jtree.getSelectionCount() > 1) {
			    showNodeProperties(null);
		    } else {
			    showNodeProperties(lastSelectedNode);
		    }

		} else {
			clearSelection();
		}
	}


	/**
	 * Skipped in debug mode, where the debug card, not a props panel, is shown.
	 */
	public void applyChangesForLastSelectedNode() {
		// This method is possible to call from outside, and that call will cause changes that are made currently in the props panel
		//    to be set in the model directly!
		if (debugMode) {
		    return;
		}

		JPanel propsPanel = objectPropsHandler.getCurrentCard();
		applyChangesForNode(propsPanel, lastSelectedNode, true);
	}


	/**
	 * Changes are applied only when the panel type matches the node type; a mismatch falls through
	 * and returns null. The counts are refreshed only on that null path. applyProps asks a task
	 * panel to commit its editors first.
	 */
	private AbstractInfoNode applyChangesForNode(JPanel source, AbstractInfoNode selectedNode, boolean applyProps) {
		trace("applyChangesForNode");
		if (source != null && selectedNode != null) {

			if (source instanceof TaskSequenceDistributorObjectPanel) {
				if (selectedNode instanceof TaskSequenceDistributorNode) {
					TaskSequenceDistributorNode node = (TaskSequenceDistributorNode)selectedNode;
					TaskSequenceDistributorObjectPanel pan = (TaskSequenceDistributorObjectPanel)source;
					pan.getObject(); // let the panel apply its values, and the object retrieved is now applied
					treeModel.nodeChanged(node);
					return node;
				}
			} else if (source instanceof TaskSequenceObjectPanel) {
				if (selectedNode instanceof TaskSequenceNode) {
					TaskSequenceNode node = (TaskSequenceNode)selectedNode;
					TaskSequenceObjectPanel pan = (TaskSequenceObjectPanel)source;
					node.setUserObject(pan.getObject());
					treeModel.nodeChanged(node);
					return node;
				}
			} else if (source instanceof TaskObjectPanel) {
				if (selectedNode instanceof TaskNode) {
					TaskNode node = (TaskNode)selectedNode;
					TaskObjectPanel pan = (TaskObjectPanel)source;
					if (applyProps) {
						pan.applyCurrentValues();
					}
					node.setFrom(pan.getObject());
					treeModel.nodeChanged(node);
					return node;
				}
			}
		}
		setNumTasks();
		return null;
	}


	private void showError(String errMsg) {
		JOptionPane.showMessageDialog(this,
					      errMsg,
					      getText("errorlabel"),
					      JOptionPane.ERROR_MESSAGE);
	}


	private static String getText(String key) {
	    return I18N.getString(ScenarioTree.class, key);
	}


	/**
	 * Ignored while this panel is not in a window, so detached instances do not write into the
	 * model.
	 */
	public void valuesChanged(ObjectPropsEvent e) {
		trace("valuesChanged");
		if (!displayed) {
		    return;
		}
		applyChangesForNode(e.getOriginator(), selectionModel.getSelectedNode(), false);
	}


	private void debugSelectionActivated(AbstractInfoNode node) {
		trace("showDebugNodeInfo");
		debugPanel.selectionActivated(node);
	}


	private void trace(String msg) {
		if (TRACE) {
			System.out.println("ScenarioTree: " + msg);
		}
	}




}
