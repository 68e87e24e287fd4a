/*
 * Shows a scenario model's task types as a tree beside two tabbed property views, with actions to
 * load, reload and remove custom task types and to expand or collapse the tree. Selecting a tree
 * node fills both property views and recomputes which actions are enabled. Loading runs a
 * background worker that reads task classes from zip and jar archives and a classes folder under
 * the extensions directory, while a modal dialog lets the user stop it. When the worker finishes,
 * it hands the new custom task types to the model and shows a summary. setScenarioModel must be
 * called before removal, reload or loading, since all of them use the model field.
 */
package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioModelAdapter;
import com.brinoro.task.model.ScenarioModelEvent;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.gui.objectprops.ObjectPropsHandler;
import com.brinoro.task.model.inspect.TaskFileLoader;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * Owns the tree pane, both property handlers and the loading dialog, and keeps its action
 * commands' enabled state in step with the tree selection and the customTasksAllowed flag.
 */
public class TaskTypesPanel extends JPanel {
  private ScenarioModel scenarioModel;
  private ScenarioModelAdapter scenarioModelAdapter;
  private ActionManager actionManager;
  private ActionCommand loadCustomTasksAction;
  private ActionCommand removeTaskTypeAction;
  private ActionCommand expandOneLevelAction;
  private ActionCommand collapseOneLevelAction;
  private ActionCommand reloadCurrentTasksAction;
  private TaskTypesTreePane treePane;
  private ObjectPropsHandler taskInfoPropsHandler;
  private ObjectPropsHandler taskPropsHandler;
  private JDialog loadingDialog;
  /**
   * Starts true; when false, enableControls disables the load and reload actions.
   */
  private boolean customTasksAllowed = true;

  public TaskTypesPanel(ActionManager actionManager) {
    super(new BorderLayout());
    // The manager must be stored before init, because initActions registers all five commands with
    // it.
    this.actionManager = actionManager;
    init();
  }

  private void init() {
    // Actions are created first because enableControls, called below and from the tree callback,
    // sets their enabled state.
    initActions();

    // Create the tasks tree component
    treePane = new TaskTypesTreePane(false);
    treePane.setCallback(new TaskTypesPanelCallback() {
      @Override
      public void nodeSelected(AbstractInfoNode node) {
        // A new selection changes whether removal is allowed, so controls are recomputed after
        // both property views are updated.
        TaskTypesPanel.this.showObject(node);
        TaskTypesPanel.this.enableControls();
      }

      @Override
      public void nodeDoubleClicked(AbstractInfoNode node) {
      }
    });

    // Runs before the property pane exists, which works because it only reads the actions and the
    // tree.
    enableControls();

    // Split the panel in a tree pane and an info panel
    JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, createObjectPropsPane());
    add(splitter, BorderLayout.CENTER);
  }
  
  public void setCustomTasksAllowed(boolean bool) {
    this.customTasksAllowed = bool;
    enableControls();
  }

  private void initActions() {
    loadCustomTasksAction = new ActionCommand(this, "load-custom-tasks-command") {
      @Override
      public void execute() {
        loadCustomTaskTypes();
      }
    };

    removeTaskTypeAction = new ActionCommand(this, "cut-command") {
      @Override
      public void execute() {
        removeSelectedTaskType();
      }
    };

    expandOneLevelAction = new ActionCommand(this, "tree-expand-command") {
      @Override
      public void execute() {
        treePane.expandTreeOneLevel();
        enableControls();
      }
    };

    collapseOneLevelAction = new ActionCommand(this, "tree-collapse-command") {
      @Override
      public void execute() {
        treePane.collapseTreeOneLevel();
        enableControls();
      }
    };

    reloadCurrentTasksAction = new ActionCommand(this, "reload-current-tasks-command") {
      @Override
      public void execute() {
        reloadCurrentCustomTasks();
      }
    };

    actionManager.addActionCommand(expandOneLevelAction);
    actionManager.addActionCommand(collapseOneLevelAction);
    actionManager.addActionCommand(loadCustomTasksAction);
    actionManager.addActionCommand(removeTaskTypeAction);
    actionManager.addActionCommand(reloadCurrentTasksAction);
  }

  private JPanel createObjectPropsPane() {
    JPanel main = new JPanel(new BorderLayout());
    taskInfoPropsHandler = new ObjectPropsHandler();
    taskPropsHandler = new ObjectPropsHandler();
    JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
    // Both tabs show the same selected node; showObject feeds each handler from one call.
    tabbedPane.addTab(getText("taskInfoTabTitle"), null, taskInfoPropsHandler, getText("taskInfoTabTooltip"));
    tabbedPane.addTab(getText("taskParmTabTitle"), null, taskPropsHandler, getText("taskParmTabTooltip"));
    main.add(tabbedPane, BorderLayout.CENTER);
    return main;
  }

  private void loadCustomTaskTypes() {
    // The busy state lasts until setReady below, which runs only after the modal dialog has
    // closed.
    setBusy();

    File extensionsDir = new File(System.getProperty("application.home") + "/extensions");
    // Matches names ending in .zip or .jar in any letter case, such as "Tasks.JAR".
    final Pattern archivePattern = Pattern.compile("(?i).*\\.(zip|jar)");

    // listFiles returns null when the directory is missing or unreadable; the worker then skips
    // the archive loop and still reads the classes folder.
    File[] archiveFiles = extensionsDir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        return pathname.isFile() && archivePattern.matcher(pathname.getName()).matches();
      }
    });

    LoadTasksThread ltc = new LoadTasksThread(new File(extensionsDir, "classes"), archiveFiles);
    // The worker starts before the dialog is shown, so its done() can close that dialog while it
    // is blocking.
    ltc.execute();

    Object[] options = { getText("stop") };
    String msg = I18N.getString(TaskTypesPanel.class, "loadTasksWarning");
    Icon icon = StdIconFactory.getIconFromCollection("Hourglass", 2);

    JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon, options);
    loadingDialog = pane.createDialog(null, getText("loadTasksWarningLabel"));
    // The option-pane dialog is modal, so this call blocks until the user presses stop or done()
    // disposes the dialog.
    loadingDialog.setVisible(true);
    Object selectedValue = pane.getValue();
    // Pressing stop sets the pane's value, so the worker is cancelled. When done() disposed the
    // dialog, no option was chosen, the value stays uninitialized and nothing is cancelled.
    if (selectedValue != JOptionPane.UNINITIALIZED_VALUE) {
      ltc.cancel(true);
    }
    setReady();
  }

  private void removeSelectedTaskType() {
    DefaultMutableTreeNode selectedNode = treePane.getSelectedNode();
    if (selectedNode != null && selectedNode instanceof TaskNode) {
      TaskNode taskNode = (TaskNode)selectedNode;
      if (scenarioModel != null && ScenarioModel.isSystemTaskType(taskNode)) {
        // Should not happen, but...
        return;
      }
      // The sibling is looked up before removal, while the node is still in the tree.
      DefaultMutableTreeNode nodeToSelect = treePane.getSiblingIfDeleted(taskNode);
      boolean isUsed = scenarioModel.isTaskTypeUsedInScenarioTree(taskNode);
      // Starts at 0, which equals YES_OPTION, so a task type not used in the scenario tree is
      // removed without asking.
      int response = 0;
      if (isUsed) {
        String msg = I18N.getString(TaskTypesPanel.class, "removeUsedTaskWarning", new Object[] { taskNode.getName() });
        Object[] options = { getText("yes"), getText("no") };
        // Option 0 is "yes" and returns YES_OPTION; "no" returns 1 and closing the dialog returns
        // CLOSED_OPTION, and neither removes anything.
        response = JOptionPane.showOptionDialog(this, msg, getText("removeUsedTaskLabel"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      }
      if (response == JOptionPane.YES_OPTION) {
        // Selection moves off the node before the model removes it; with no sibling, both views
        // and the tree selection are cleared instead.
        if (nodeToSelect != null) {
          treePane.selectNode(nodeToSelect);
        } else {
          clearSelection();
        }
        scenarioModel.removeCustomTaskType(taskNode);
      }
    }
  }

  private void clearSelection() {
    taskInfoPropsHandler.showObject(null);
    taskPropsHandler.showObject(null);
    treePane.clearSelection();
  }

  /**
   * A null node is ignored, so both views keep the object they showed before.
   */
  private void showObject(DefaultMutableTreeNode node) {
    if (node != null) {
      taskInfoPropsHandler.showObject(node, 1);
      taskPropsHandler.showObject(node, 2);
    }
  }

  private void reloadCurrentCustomTasks() {
    scenarioModel.reloadCustomTasks();
  }

  private String getText(String key) {
    return I18N.getString(TaskTypesPanel.class, key);
  }

  public void setScenarioModel(ScenarioModel model) {
    // Need to set scenario model reference and register as listener
    if (scenarioModel != null) {
      // Detaching the old adapter stops a replaced model from calling back into this panel.
      scenarioModel.removeScenarioModelListener(scenarioModelAdapter);
    }
    scenarioModel = model;
    // A fresh adapter is made on every call, including the forced reloads below, so the one
    // removed above is the one that was last registered.
    scenarioModelAdapter = new ScenarioModelAdapter() {
      @Override
      public void systemTaskTypesChanged(ScenarioModelEvent e) {
        // Perform a forced reload
        setScenarioModel(scenarioModel); 
      }

      @Override
      public void customTaskTypesChanged(ScenarioModelEvent e) {
        // Perform a forced reload
        setScenarioModel(scenarioModel); 
      }

      @Override
      public void customTaskTypesAdded(ScenarioModelEvent e) {
        TaskNode node = (TaskNode) e.getTarget();
        treePane.customTaskAdded(node);
      }

      @Override
      public void customTaskTypesRemoved(ScenarioModelEvent e) {
        TaskNode node = (TaskNode) e.getTarget();
        treePane.customTaskRemoved(node);
        // A removal can change the tree selection, so removal permission is recomputed here.
        TaskTypesPanel.this.enableControls();
      }
    };
    // With a null model no listener is registered, but the panes still receive null and the
    // selection is cleared.
    if (scenarioModel != null) {
      scenarioModel.addScenarioModelListener(scenarioModelAdapter);
    }
    clearSelection();
    treePane.setScenarioModel(scenarioModel);
    taskInfoPropsHandler.setScenarioModel(scenarioModel);
    taskPropsHandler.setScenarioModel(scenarioModel);
  }

  /**
   * Each node is introspected with the shared task class loader before it is added. Every element
   * must be a TaskNode or the cast throws ClassCastException.
   */
  private void addCustomTaskTypes(Vector taskNodes) {
    if (taskNodes != null) {
      Enumeration e = taskNodes.elements();
      while (e.hasMoreElements()) {
        TaskNode taskType = (TaskNode) e.nextElement();
        TaskBeanInfoUtil.introspectTask(taskType, ScenarioModel.getTaskClassLoader());
        scenarioModel.addCustomTaskType(taskType);
      }
    }
  }

  private void enableControls() {
    // Expansion is offered only when the tree holds more than one node; collapse is always
    // enabled.
    expandOneLevelAction.setEnabled(treePane.getNodeCount() > 1);
    collapseOneLevelAction.setEnabled(true);
    loadCustomTasksAction.setEnabled(customTasksAllowed);
    reloadCurrentTasksAction.setEnabled(customTasksAllowed);

    AbstractInfoNode selNode = treePane.getSelectedNode();
    // Removal needs a selected TaskNode, a model to remove it from, and a node that is not a
    // system task type; any other selected node kind leaves it disabled.
    removeTaskTypeAction.setEnabled(selNode != null && selNode instanceof TaskNode && scenarioModel != null
            && !ScenarioModel.isSystemTaskType((TaskNode) selNode));
  }

  @Override
  public void setEnabled(boolean bool) {
    if (bool) {
      PureSwingUtil.enableComponents(this);
    } else {
      PureSwingUtil.disableComponents(this);
    }
  }

  private void setBusy() {
    PureSwingUtil.setBusy(this);
  }

  private void setReady() {
    PureSwingUtil.setReady(this);
  }

  /**
   * Loads task classes off the event thread; done() then runs on the event thread and passes the
   * result to the model and the user.
   */
  class LoadTasksThread extends SwingWorker<Vector<Class>, Void> {
    private File extensionsClasses;
    private File[] archiveFiles;
    private TaskFileLoader taskLoader;
    // Counts summed over all archives and the classes directory, for the summary.
    private int classesRead, classesLoaded;

    LoadTasksThread(File extensionsClasses, File[] archiveFiles) {
      this.extensionsClasses = extensionsClasses;
      this.archiveFiles = archiveFiles;
      this.taskLoader = new TaskFileLoader();
    }

    @Override
    protected Vector<Class> doInBackground() throws Exception {
      Vector<Class> tasks = new Vector<Class>();

      if (archiveFiles != null) {
        for (File archiveFile : archiveFiles) {
          Vector<Class> loaded = taskLoader.loadTaskClasses(archiveFile);
          // An archive that could not be read is skipped; the others still load.
          if (loaded != null) {
            tasks.addAll(loaded);
            count();
          }
          // Cancellation is checked only between archives, so a stop returns the classes gathered
          // so far. done() then gets no result, because get() throws CancellationException.
          if (isCancelled()) {
            return tasks;
          }
        }
      }

      tasks.addAll(taskLoader.loadTaskClasses(extensionsClasses, true));
      count();

      return tasks;
    }

    private void count() {
      // Adds the loader's figures after each load. For example, two archives reporting 10 read/3
      // loaded and 4/1, then the folder reporting 5/2, give 19 read and 6 loaded. An archive
      // returning null adds nothing.
      classesRead += taskLoader.getNoOfClassesRead();
      classesLoaded += taskLoader.getNoOfClassesLoaded();
    }

    @Override
    protected void done() {
      // Stays null when the work was cancelled, interrupted or failed, and that null is still
      // passed to getTaskNodes.
      Vector<Class> tasks = null;
      try {
        // Retrieve the loaded task classes
        tasks = get();

      } catch (InterruptedException ie) {
        // Ignored
      } catch (CancellationException ce) {
        // Ignored
      } catch (ExecutionException ee) {
        // The cause is printed when present, since the wrapper only records that the background
        // work threw.
        Throwable ex = ee;
        if (ee.getCause() != null) {
          ex = ee.getCause();
        }
        ex.printStackTrace();
      }

      // Create all the task nodes (incl. bean info)
      Vector taskNodes = taskLoader.getTaskNodes(tasks);
      if (taskNodes != null) {
        Enumeration e = taskNodes.elements();
        while (e.hasMoreElements()) {
          TaskNode taskType = (TaskNode) e.nextElement();
          TaskBeanInfoUtil.introspectTask(taskType, ScenarioModel.getTaskClassLoader());
        }
      }
      // Hands the introspected nodes, or whatever getTaskNodes returned, to the model as its
      // custom task types.
      TaskTypesPanel.this.scenarioModel.setCustomTaskTypes(taskNodes);

      // Close the "cancel" dialog
      if (TaskTypesPanel.this.loadingDialog != null && TaskTypesPanel.this.loadingDialog.isShowing()) {
        loadingDialog.dispose();
        loadingDialog = null;
      }

      // Show a message
      String loadError = "";
      // When verification failed, the error part carries the count of unverified task types;
      // otherwise it is left blank.
      if (!TaskTypesPanel.this.scenarioModel.isCustomTaskTypesVerified()) {
        loadError = I18N.getString(TaskTypesPanel.class, "taskLoadErrors",
                new Object[] { TaskTypesPanel.this.scenarioModel.getCustomTaskTypesNotVerifiedCount() });
      }
      // The placeholders are filled in order: classes read, classes loaded, then the error text.
      String msg = I18N.getString(TaskTypesPanel.class, "tasksLoaded", new Object[] { classesRead,
              classesLoaded, loadError });
      JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE);
      // The summary reuses the loadingDialog field and is modal, so done() does not return until
      // the user closes it.
      loadingDialog = pane.createDialog(null, TaskTypesPanel.this.getText("tasksLoadedLabel"));
      loadingDialog.setVisible(true);
    }
  }
}
