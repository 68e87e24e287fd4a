/*
 * Implements a Swing panel for stepping through a task scenario shown in a ScenarioTree, one task
 * at a time. Toolbar commands call the debug methods. These use a ScenarioPreparer to build an
 * executable scenario and a ScenarioExecutor to run the current task on a pooled thread through
 * NewRunner. Each tree node keeps a DebugInfo in its client data holding its breakpoint,
 * current-task flag, log records and result, and the ResultPanel shows this for the selected task.
 * When a task ends, taskExecuted runs on the Swing thread, maps executor task paths back to tree
 * nodes, moves the current marker and decides whether to keep stepping. debugStart must run before
 * any step, because it creates the executor and sets the scenario node used for path lookups.
 */
package com.brinoro.task.model.gui.debug;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.gui.scenariotree.ScenarioTree;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeSelectionModel;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.runtime.PreparedScenario;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.exec.ScenarioExecutor;
import com.brinoro.task.runtime.exec.ScenarioPreparer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.swing.xmlactions.UIFactory;
import se.pureit.util.i18n.I18N;

public final class DebugPanel extends JPanel
{
    /**
     * Localized text used as the runtime ID, as the logger name and as the source of records made
     * from captured console output.
     */
    private final static String RUNTIME_ID            = getText("runtimeID");

    private ScenarioTree                tree;
    /**
     * Sequence distributor node picked by debugStart; findNodeForPath resolves every task path
     * starting from it.
     */
    private TaskSequenceDistributorNode scenarioNode;
    private ResultPanel                 resultPanel;

    private ScenarioPreparer            preparer;
    private ScenarioExecutor            executor;

    /**
     * Node whose DebugInfo is marked current, meaning the next task to run; null before a start or
     * after clearDebugInfo, and the step commands do nothing while it is null.
     */
    private AbstractInfoNode            lastCurrentNode;
    /**
     * Set by continue; while true, taskExecuted keeps stepping until the next node has a
     * breakpoint or no tasks remain.
     */
    private boolean                     runUntilBreak;
    /**
     * True while a task runs; together with runUntilBreak it decides which controls enableControls
     * enables.
     */
    private boolean                     isBusy;

    /**
     * Runs each NewRunner and is also handed to BasicTaskRuntime in debugStart.
     */
    private Executor                    threadPool = Executors.newCachedThreadPool();
    /**
     * Only the most recent runner is kept, so stop calls reach just the step that is running.
     */
    private NewRunner                   newRunner;

    private ActionManager               actionManager;
    /**
     * Incremented once per constructed panel so each panel's ActionManager gets its own name.
     */
    private static int                  actionManagerCount;

    private ActionCommand              startAction;
    private ActionCommand              continueAction;
    private ActionCommand              stopAction;
    private ActionCommand              stepOverAction;
    private ActionCommand              stepIntoAction;
    private ActionCommand              toggleBreakpointAction;

    public DebugPanel(ScenarioTree tree)
    {
        super(new BorderLayout());
        this.tree = tree;
        // Post-increment, so the first panel gets "Debug-0", the second "Debug-1", and so on.
        this.actionManager = createActionManager("Debug-" + actionManagerCount++);

        this.preparer = new ScenarioPreparer();

        // The action manager must exist before this call, because the commands are registered on
        // it here and createToolBar later builds buttons from them.
        this.initActions();
        
        // The result panel shares the preparer that instantiateSequence initialises on each start.
        this.resultPanel = new ResultPanel(this.preparer);
        this.add(this.resultPanel, BorderLayout.CENTER);
    }

    private void initActions()
    {
        // Toggle command: switching it off first runs debugExit, which closes the data source and
        // stops the executor, and only then takes the tree out of debug mode.
        ActionCommand debugModeAction = new ActionCommand(this, "debug-on-off-command")
        {
            public void execute(boolean debugMode)
            {
                if (!debugMode)
                    DebugPanel.this.debugExit();
                DebugPanel.this.tree.setDebugMode(debugMode);
            }
        };

        // Each command runs its debug step and then recomputes button states; step and continue
        // return before the task finishes, so the isBusy flag set by setBusy keeps the controls
        // disabled.
        startAction = new ActionCommand(this, "debug-start-command")
        {
            @Override
            public void execute()
            {
                DebugPanel.this.debugStart();
                DebugPanel.this.enableControls();
            }
        };

        continueAction = new ActionCommand(this, "debug-continue-command")
        {
            @Override
            public void execute()
            {
                DebugPanel.this.debugContinue();
                DebugPanel.this.enableControls();
            }
        };

        stopAction = new ActionCommand(this, "debug-stop-command")
        {
            @Override
            public void execute()
            {
                DebugPanel.this.debugStop();
                DebugPanel.this.enableControls();
            }
        };

        stepIntoAction = new ActionCommand(this, "debug-step-into-command")
        {
            @Override
            public void execute()
            {
                DebugPanel.this.debugStepInto();
                DebugPanel.this.enableControls();
            }
        };

        stepOverAction = new ActionCommand(this, "debug-step-over-command")
        {
            @Override
            public void execute()
            {
                DebugPanel.this.debugStepOver();
                DebugPanel.this.enableControls();
            }
        };

        toggleBreakpointAction = new ActionCommand(this, "debug-toggle-breakpoint-command")
        {
            @Override
            public void execute()
            {
                DebugPanel.this.debugToggleBreakpoint();
                DebugPanel.this.enableControls();
            }
        };

        actionManager.addActionCommand(debugModeAction);
        actionManager.addActionCommand(startAction);
        actionManager.addActionCommand(continueAction);
        actionManager.addActionCommand(stopAction);
        actionManager.addActionCommand(stepIntoAction);
        actionManager.addActionCommand(stepOverAction);
        actionManager.addActionCommand(toggleBreakpointAction);
    }

    /**
     * Looks up the action XML on the classpath first and falls back to a file at the same path. A
     * bad URL or a failed load is only printed, so an ActionManager is always returned, possibly
     * without actions.
     */
    public ActionManager createActionManager(String name)
    {
        String fileName = "/brinoro-actions.xml";
        URL url = null;

        try {
            url = DebugPanel.class.getResource(fileName);
            if (url == null)
                url = new File(fileName).toURL();
        } catch (MalformedURLException mfe) {
            System.out.println("Error loading /brinoro-actions.xml: " + mfe.getMessage());
        }

        ActionManager actionManager = new ActionManager(name);

        try {
            // Any exception from loading is caught below, so constructing the panel goes on even
            // when the XML cannot be read.
            actionManager.loadActions(url);
        } catch (Exception e) {
            System.out.println("Error loading: " + fileName);
            e.printStackTrace();
        }

        return actionManager;
    }

    /**
     * Returns null when the factory yields no toolbar or an empty one; the context is set and
     * controls enabled only when the toolbar has buttons.
     */
    public JToolBar createToolBar()
    {
        UIFactory factory = this.actionManager.getUIFactory();
        JToolBar toolBar = (JToolBar)factory.createToolBar("debugger-toolbar");
        if (toolBar != null) {
            toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            if (toolBar.getComponentCount() > 0) {
                actionManager.setJComponentProperties(actionManager.getJComponents(1),
                                                      2);
                actionManager.setJComponentProperties(actionManager.getJComponents(3),
                                                      1);
                actionManager.setJComponentProperties(actionManager.getJComponents(4),
                                                      2);
                actionManager.setCurrentContext(this);

                enableControls();
                return toolBar;
            }
        }

        return null;
    }

    /**
     * Only TaskNodes get a DebugInfo, created on demand; for other nodes showResult receives null.
     */
    public void selectionActivated(AbstractInfoNode node)
    {
        DebugInfo di = null;
        if (node instanceof TaskNode)
            di = getDebugInfo(node);

        this.resultPanel.showResult(di);
        enableControls();
    }


    //-------------------------
    // Debug actions.

    public void setDebugMode(boolean debugMode)
    {
        // Updates the toggle's selected state; switching off also clears the busy state, stops any
        // running step and drops every node's DebugInfo.
        this.actionManager.setSelected("debug-on-off-command", debugMode);

        if (!debugMode) {
            this.setBusy(false);
            this.debugStop();
            this.clearDebugInfo();
        }

        this.enableControls();
    }

    /**
     * Walks every node depth-first, the root included, and removes its client data so later
     * getDebugInfo calls create fresh objects. resetDebugInfo differs: it keeps the objects and
     * calls reset on them.
     */
    public void clearDebugInfo()
    {
        ScenarioTreeModel treeModel = tree.getTreeModel();
        if (treeModel != null) {
            Enumeration e = ((AbstractInfoNode)treeModel.getRoot()).depthFirstEnumeration();
            while (e.hasMoreElements()) {
                AbstractInfoNode node = (AbstractInfoNode)e.nextElement();
                node.setClientData(null);
            }
        }

        this.lastCurrentNode = null;
    }

    public void setScenarioModel(ScenarioModel scenarioModel)
    {
        this.resultPanel.setScenarioModel(scenarioModel);
    }

    /**
     * Resets debug state, picks the scenario node, builds a fresh runtime and executor, prepares
     * the scenario and marks the first task as current. A preparation failure shows a dialog and
     * leaves no task marked.
     */
    private void debugStart()
    {
        // Always reset DebugInfo objects before new execution.
        resetDebugInfo();

        // A fresh start never continues on its own.
        this.runUntilBreak = false;

        // From selected node, try to find a ScenarionNode parent.
        this.scenarioNode = getCurrentScenarioNode();
        if (this.scenarioNode == null)
            return;

        DataSourceModel dataSourceModel = tree.getDataSourceModel();

        try {
            // The memory handler attached here is what the step methods clear before a task and
            // read back as that task's log records.
            Log logger = LogHandler.createLogger(RUNTIME_ID);
            logger.setLogLevel(Integer.MIN_VALUE);
            LogHandler.addMemoryHandler(logger, 1000);

            BasicTaskRuntime runtime = new BasicTaskRuntime(RUNTIME_ID,
                                                            new HashMap<>(),
                                                            logger, threadPool);
            BasicResultHandler resultHandler = new BasicResultHandler();
            resultHandler.setCountBytes(true);
            // The executor must be assigned before instantiateSequence, which clears and
            // initialises this.executor.
            this.executor = new ScenarioExecutor(runtime, resultHandler, true);

            this.instantiateSequence(this.scenarioNode, dataSourceModel, ScenarioModel.getTaskClassLoader());
        } catch (Exception ex) {
            this.showError(getText("error.init"), ex);
            return;
        }
        
        // Get the first running task.
        AbstractInfoNode node = findNodeForPath(this.executor.currentTaskPath());
        if (node == null) {
            this.showError(getText("error.noTasks"), null);
            return;
        }

        // Marking the node current makes isCurrentDefined true, which enables continue and the
        // step commands.
        this.setCurrentNode(node);
    } // debugStart()

    /**
     * Sets the flag and runs one step; later steps are chained from taskExecuted.
     */
    private void debugContinue()
    {
        this.runUntilBreak = true;
        this.debugStepInto();
    }

    /**
     * The flag is cleared before the runner is stopped, because the stop can post taskExecuted,
     * which would otherwise start another step.
     */
    private void debugStop()
    {
        if (this.executor != null)
            this.executor.stop();
        
        this.runUntilBreak = false;
        if (this.newRunner != null)
            this.newRunner.stop();
    }

    /**
     * Like debugStop, but when an executor exists it also closes the data source, ignoring close
     * failures.
     */
    private void debugExit()
    {
        if (this.executor != null) {
            // Clean up resources.
            DataSourceModel dataSourceModel = this.tree.getDataSourceModel();
            if (dataSourceModel != null) {
                try { dataSourceModel.close(); } catch (Exception dse) {}
            }

            this.executor.stop();
        }

        this.runUntilBreak = false;
        if (this.newRunner != null)
            this.newRunner.stop();
    }

    /**
     * Starts the current task on the pool and returns at once; the result arrives later through
     * taskExecuted. If the task cannot be launched, busy and run mode are cleared so the controls
     * come back.
     */
    private void debugStepInto()
    {
        if (this.lastCurrentNode == null)
            return;

        // Wait for result.
        this.setBusy(true);

        // The current node's DebugInfo receives the executed task node here, and later the log
        // records and result.
        DebugInfo di = this.getDebugInfo(this.lastCurrentNode);

        boolean ok = true;

        if (this.executor.hasMoreToExecute()) {
            try {
                // Clear common output log.
                LogHandler.clearMemoryHandler();

                // Execute the task.
                if (!this.executor.hasMoreToExecute()) 
                    throw new TaskException(getText("error.noop"));
                di.setTaskExecNode(this.executor.currentTask());
                
                // Clears an earlier stop so it does not abort this step.
                this.executor.clearStopped();

                // A new runner is made for each step, with its own lock and done state.
                this.newRunner = new NewRunner(di);
                this.threadPool.execute(this.newRunner);
            } catch (Exception ex) {
                this.showError(getText("error.executeTask"), ex);
                ok = false;
            }
        } else {
            this.showError(getText("error.executeNoTasks"), null);
            ok = false;
        }

        if (!ok) {
            this.setBusy(false);
            this.runUntilBreak = false;
            this.enableControls();
        }

    } // debugStepInto()

    /**
     * Does not run the task: the executor skips it, the skipped node gets an undefined result plus
     * the log that holds the step-over message, and taskExecuted runs at once on this thread with
     * skipped false.
     */
    private void debugStepOver()
    {
        if (this.lastCurrentNode == null)
            return;

        // Clear common output log.
        LogHandler.clearMemoryHandler();

        DebugInfo di = this.getDebugInfo(this.lastCurrentNode);

        // Taken before skipping, so taskExecuted can select the skipped node.
        TaskPath skippedTP = this.executor.currentTaskPath();

        // Skip to next.
        this.executor.getTaskRuntime().getLog().log(TaskLog.LOG_DEBUG, "Step over: task skipped!");
        this.executor.skipToNext();
        TaskPath nextTP = this.executor.currentTaskPath();

        BasicTaskResult result = new BasicTaskResult();
        result.setExecutionStatus(BasicTaskResult.STATUS_UNDEF);

        // Prepare the DebugInfo for the skipped task.
        di.setLogRecords(LogHandler.getMemoryLogRecords());
        di.setResult(result);

        // Trigger done execution logic.
        this.taskExecuted(skippedTP, nextTP, false);

    }

    //-------------------------
    // Runner methods.

    private class NewRunner implements Runnable
    {
        /**
         * Receives the log records and result of the task this runner executes.
         */
        private DebugInfo  di;
        /**
         * Path of the executed task, read when run starts and before the executor advances to the
         * next task.
         */
        private TaskPath   executedTP;

        /**
         * Guards execThread and doneSignalled, which both the pool thread in run and the caller of
         * stop read and change.
         */
        private final Lock      lock = new ReentrantLock();
        private final Condition doneCondition = lock.newCondition();
        /**
         * Makes sure signalDone is posted at most once, whether run or stop gets there first.
         */
        private boolean         doneSignalled;
        /**
         * Non-null only while run is executing; stop sets it to null, which tells run that any
         * result it gets came after a stop.
         */
        private Thread          execThread;

        private NewRunner(DebugInfo di)
        {
            this.di = di;
        }

        /**
         * Interrupts a running task and waits up to one second for run to finish; await releases
         * the lock so run can take it and signal. If the task finishes in time, run's signal
         * stands; otherwise the result is marked timed out and done is posted with skipped false.
         */
        public void stop()
        {
            this.lock.lock();
            try {
                if (this.execThread != null) {
                    Thread tmpThread = this.execThread;
                    this.execThread = null;
                    tmpThread.interrupt();

                    boolean timeout;
                    try {
                        timeout = !this.doneCondition.await(1, TimeUnit.SECONDS);
                    }
                    catch (InterruptedException ex) {
                        timeout = true;
                    }
                    // Because await takes the lock back before returning, doneSignalled shows
                    // whether run already posted its result in the meantime.
                    if (timeout && !this.doneSignalled) {
                        BasicTaskResult stoppedResult = new BasicTaskResult();
                        stoppedResult.setExecutionStatus(BasicTaskResult.STATUS_TIMEOUT);
                        this.di.setResult(stoppedResult);
                        this.signalDone(false);
                        this.doneSignalled = true;
                    }
                }
            }
            finally { this.lock.unlock(); }
        }

        @Override
        public void run()
        {
            this.executedTP = executor.currentTaskPath();
            this.execThread = Thread.currentThread();
            
            LogRecord[] records;
            // System.out and System.err are redirected into a buffer while the task runs, so its
            // console output becomes log records; the redirect affects every thread, and the
            // originals are restored in finally.
            PrintStream originalOut = System.out;
            PrintStream originalErr = System.err;
            try {
                System.out.flush();
                System.err.flush();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                PrintStream out = new PrintStream(bos);
                System.setOut(out);
                System.setErr(out);

                this.lock.lock();
                try {
                    // If stop already cleared execThread, the task is not executed and nothing is
                    // signalled.
                    if (this.execThread == null) {
                        return;
                    }
                }
                finally { this.lock.unlock(); }

                BasicTaskResult res = null;
                try {
                    // An execution exception is logged as a warning and leaves res null.
                    res = executor.executeCurrent(true);
                }
                catch (Exception ex) {
                    Log log = executor.getTaskRuntime().getLog();
                    log.log(Log.LOG_WARN, "Internal error executing task (ignored)");
                }
                
                this.lock.lock();
                try {
                    // execThread is null here only if stop ran during execution, so the late
                    // result is marked timed out.
                    if (this.execThread == null && res != null)
                        res.setExecutionStatus(BasicTaskResult.STATUS_TIMEOUT);
                    this.execThread = null;
                    
                    // Only a task not run because of its condition counts as skipped; taskExecuted
                    // then steps on without waiting for the user.
                    boolean skipped = (res != null && 
                                       res.getExecutionStatus() == BasicTaskResult.STATUS_NOTEXECUTED_CONDITION);
    
                    if (executor.isStopped()) {
                        Log log = executor.getTaskRuntime().getLog();
                        log.log(Log.LOG_WARN, "Execution stopped!");
                    }
    
                    // Captured console lines are placed before the memory log records of this
                    // task.
                    records = LogHandler.getMemoryLogRecords();
                    records = appendLogFromByteArray(records, bos.toByteArray());
    
                    this.di.setLogRecords(records);
                    this.di.setResult(res);
                    // Posts done only if stop has not; signalAll wakes a stop that may be waiting
                    // in await.
                    if (!this.doneSignalled)
                        this.signalDone(skipped);
                    this.doneSignalled = true;
                    this.doneCondition.signalAll();
                }
                finally { this.lock.unlock(); }
            }
            finally {
                System.out.flush();
                System.err.flush();
                System.setOut(originalOut);
                System.setErr(originalErr);
            }
        }
        
        /**
         * Reads the next path on the calling thread, then posts taskExecuted to the Swing event
         * thread so tree and panel updates happen there.
         */
        void signalDone(final boolean skipped)
        {
            // Synch with UI thread.
            final TaskPath nextTP = executor.currentTaskPath();
            Runnable doRunFinished = new Runnable() {
                public void run() {
                    DebugPanel.this.taskExecuted(NewRunner.this.executedTP, nextTP, skipped);
                }
            };
            SwingUtilities.invokeLater(doRunFinished);
        } // signalDone()
    } // NewRunner


    /**
     * Selects the executed node (or lastCurrentNode when no path is given), moves the current
     * marker to the next task and decides what follows. Example: in continue mode with tasks A and
     * B, where B has a breakpoint, after A runs the next node is B, so busy and run mode are
     * cleared and stepping halts.
     */
    void taskExecuted(TaskPath     executedTaskPath,
                      TaskPath     nextTaskPath,
                      boolean      skipped)
    {
        // Results that arrive after debug mode is switched off are ignored.
        if (!this.tree.isDebugMode())
            return;

        // 1. Update executed node and current node.
        AbstractInfoNode node = executedTaskPath != null ? 
                                findNodeForPath(executedTaskPath) : 
                                this.lastCurrentNode;
        // If the executed path maps to no node, the session is treated as idle.
        if (node == null) {
            this.setBusy(false);
            this.runUntilBreak = false;
            this.enableControls();
            return;
        }

        // Cleared first so only the executed node ends up selected.
        this.tree.clearSelection();

        // Select node and show result.
        this.tree.setSelection(node);

        AbstractInfoNode nextNode = findNodeForPath(nextTaskPath);
        this.setCurrentNode(nextNode);

        if (nextNode == null) {
            // No more tasks to run.
            this.setBusy(false);
            this.runUntilBreak = false;
            this.enableControls();
            return;
        }

        if (this.runUntilBreak) {
            DebugInfo di = this.getDebugInfo(nextNode);
            if (di.isBreakPoint()) {
                this.setBusy(false);
                this.runUntilBreak = false;
            } else {
                // No breakpoint on the next node, so continue mode runs it straight away.
                this.debugStepInto();
            }
        } else if (skipped && this.executor.hasMoreToExecute() &&
                              !this.executor.isStopped()) {
            this.debugStepInto();
        } else {
            this.setBusy(false);
        }
    }

    // ---------------------------------
    // Debug helper methods.

    private void debugToggleBreakpoint()
    {
        // Flips the breakpoint on the selected node; reload refreshes the node in the tree.
        AbstractInfoNode node = this.tree.getSelectedNode();
        if (node != null) {
            DebugInfo di = this.getDebugInfo(node);
            di.setBreakPoint(!di.isBreakPoint());

            final ScenarioTreeModel treeModel = this.tree.getTreeModel();
            treeModel.reload(node);
        }
    }

    /**
     * Appends the exception message on a new line and shows a modal error dialog.
     */
    private void showError(String msg, Exception ex)
    {
        if (ex != null)
            msg += "\n" + ex.getMessage();

        JOptionPane.showMessageDialog(this, msg, getText("errorlabel"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Start needs debug mode, exactly one selected node and no running step. Continue and the step
     * commands need a current task instead. Breakpoints need exactly one selected TaskNode. Stop
     * is enabled only while executing.
     */
    private void enableControls()
    {
        boolean isDebugMode = this.tree.isDebugMode();
        ScenarioTreeSelectionModel selectionModel = this.tree.getTreeSelectionModel();

        boolean taskNodeSelected = false;
        boolean oneNodeSelected = (selectionModel.getSelectionCount() == 1);
        if (oneNodeSelected) {
            AbstractInfoNode selNode = this.tree.getSelectedNode();
            if (selNode != null && selNode instanceof TaskNode)
                taskNodeSelected = true;
        }

        boolean isCurrent = this.isCurrentDefined();
        boolean isExecuting = this.isBusy || this.runUntilBreak;

        startAction.setEnabled(isDebugMode && oneNodeSelected && !isExecuting);
        continueAction.setEnabled(isDebugMode && isCurrent && !isExecuting);
        stepIntoAction.setEnabled(isDebugMode && isCurrent && !isExecuting);
        stepOverAction.setEnabled(isDebugMode && isCurrent && !isExecuting);
        toggleBreakpointAction.setEnabled(isDebugMode && taskNodeSelected && !isExecuting);

        stopAction.setEnabled(isDebugMode && isExecuting);
    }

    /**
     * Walks up from the selection to the nearest TaskSequenceDistributorNode. With no match it
     * falls back to the root's first child, which is cast to that type, and returns null when the
     * root has no children.
     */
    private TaskSequenceDistributorNode getCurrentScenarioNode()
    {
        AbstractInfoNode node = this.tree.getSelectedNode();
        while (node != null) {
            if (node instanceof TaskSequenceDistributorNode)
                return (TaskSequenceDistributorNode)node;
            node = (AbstractInfoNode)node.getParent();
        }

        ScenarioTreeModel treeModel = this.tree.getTreeModel();
        AbstractInfoNode root = (AbstractInfoNode)treeModel.getRoot();
        if (root == null)
            return null;

        Enumeration e = root.children();
        if (e.hasMoreElements()) {
            node = (AbstractInfoNode)e.nextElement();
            return (TaskSequenceDistributorNode)node;
        }

        return null;
    }

    /**
     * Clears the current flag on the previous node and sets it on the new one, reloading both so
     * the tree redraws; a null node only clears the marker.
     */
    private void setCurrentNode(AbstractInfoNode node)
    {
        final ScenarioTreeModel treeModel = this.tree.getTreeModel();

        if (this.lastCurrentNode != null) {
            DebugInfo di = this.getDebugInfo(this.lastCurrentNode);
            di.setCurrent(false);
            treeModel.reload(this.lastCurrentNode);
        }

        if (node != null) {
            DebugInfo di = this.getDebugInfo(node);
            di.setCurrent(true);
            treeModel.reload(node);
        }

        this.lastCurrentNode = node;
        if (node != null)
            this.tree.makeVisibleAndScrollTo(node);
    }

    /**
     * The first path element must name the scenario node. Each later element moves to the first
     * child of the node found so far, then walks siblings and subtracts each one's instance count
     * until the counter goes negative. Example: with children A (2 instances) and B (3), counter 3
     * gives 3-2=1, which moves to B, then 1-3=-2, which stops at B; counter 0 stops at A; counter
     * 5 runs past B and yields null.
     */
    private AbstractInfoNode findNodeForPath(TaskPath taskPath)
    {
        if (taskPath == null || taskPath == TaskPath.EMPTY)
            return null;

        TaskPathElement[] path = taskPath.getPath();
        // A scenario node without children cannot hold any task, so no node is returned.
        if (!path[0].getName().equals(this.scenarioNode.getName()) || this.scenarioNode.getChildCount() == 0)
            return null;

        AbstractInfoNode nextNode = this.scenarioNode;
        for (int i = 1; i < path.length; i++) {
            TaskPathElement elt = path[i];

            nextNode = (AbstractInfoNode)nextNode.getChildAt(0);
            int counter = elt.getCounter();
            while (counter >= 0 && nextNode != null) {
                if (nextNode instanceof TaskNode)
                    counter = counter - ((TaskNode)nextNode).getNoOfInstances();
                else
                    counter = counter - ((TaskSequenceNode)nextNode).getNoOfInstances();
                if (counter >= 0)
                    nextNode = (AbstractInfoNode)nextNode.getNextSibling();
            }
        }

        return nextNode;
    }

    /**
     * Creates and stores a DebugInfo on first use, so it never returns null; the client data must
     * be a DebugInfo or null.
     */
    DebugInfo getDebugInfo(AbstractInfoNode node)
    {
        DebugInfo di = (DebugInfo)node.getClientData();
        if (di == null) {
            di = new DebugInfo();
            node.setClientData(di);
        }

        return di;
    }

    /**
     * Resets the DebugInfo of every node below the root, the root excluded, creating any that are
     * missing.
     */
    private void resetDebugInfo()
    {
        ScenarioTreeModel treeModel = this.tree.getTreeModel();
        if (treeModel != null) {
            AbstractInfoNode root = (AbstractInfoNode)treeModel.getRoot();
            if (root != null)
                this.resetDebugInfo(root.children());
        }
    }

    /**
     * Recurses into children depth-first, so nodes at every depth are reset.
     */
    private void resetDebugInfo(Enumeration e)
    {
        while (e.hasMoreElements()) {
            AbstractInfoNode node = (AbstractInfoNode)e.nextElement();
            DebugInfo di = getDebugInfo(node);
            di.reset();
            
            if (node.getChildCount() > 0)
                this.resetDebugInfo(node.children());
        }
    }

    /**
     * Searches depth-first for a TaskNode whose DebugInfo is current; as a side effect,
     * getDebugInfo gives every TaskNode a DebugInfo.
     */
    private boolean isCurrentDefined()
    {
        ScenarioTreeModel treeModel = this.tree.getTreeModel();
        if (treeModel != null) {
            Enumeration e = ((AbstractInfoNode)treeModel.getRoot()).depthFirstEnumeration();
            while (e.hasMoreElements()) {
                AbstractInfoNode node = (AbstractInfoNode)e.nextElement();
                if (node instanceof TaskNode) {
                    DebugInfo di = this.getDebugInfo(node);
                    if (di.isCurrent())
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the wait or default cursor on the result panel and tree and sets the buttons directly:
     * when not busy it enables every step command whatever the mode or selection, so callers
     * follow with enableControls to narrow them.
     */
    void setBusy(final boolean busy)
    {
        this.isBusy = busy;
        int cursorType = busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR;

        final Cursor cursor = Cursor.getPredefinedCursor(cursorType);
        this.resultPanel.setCursor(cursor);
        this.tree.setCursor(cursor);
        
        this.startAction.setEnabled(!busy);
        this.continueAction.setEnabled(!busy);
        this.stepIntoAction.setEnabled(!busy);
        this.stepOverAction.setEnabled(!busy);
        this.toggleBreakpointAction.setEnabled(!busy);
        this.stopAction.setEnabled(busy);
    }

    /**
     * Order matters: clear the executor, clear the accessor cache for the class loader, init and
     * prepare the scenario, apply dynamic parameters, then load the executor with the prepared
     * execution node. A TaskException reaches debugStart, which shows it.
     */
    private void instantiateSequence(TaskSequenceDistributorNode scenarioNode,
                                     DataSourceModel             dataSourceModel,
                                     ClassLoader                 classLoader)
        throws TaskException
    {
        this.executor.clear();
        this.preparer.clearAccessorCache(classLoader);
        this.preparer.init(scenarioNode, dataSourceModel);

        PreparedScenario prepScenario = this.preparer.prepare();
        prepScenario.applyDynParams();
        
        this.executor.init(prepScenario.getScenarioExecNode());

    }

    // Turns each line of captured console output into a log record and
    // places these before the given records.
    private LogRecord[] appendLogFromByteArray(LogRecord[] subRecords, byte[] bytes)
    {
        // Bytes are decoded with the platform default charset. Each record gets the time of this
        // conversion, not the time the line was printed, and a read failure keeps the lines read
        // so far.
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        BufferedReader rdr = new BufferedReader(new InputStreamReader(is));

        List<LogRecord> list = new ArrayList<LogRecord>();
        try {
            String line = rdr.readLine();
            while (line != null) {
                LogRecord lr = new LogRecord(RUNTIME_ID,
                                             null,
                                             TaskLog.LOG_INFO,
                                             line,
                                             System.currentTimeMillis());
                list.add(lr);
                line = rdr.readLine();
            }
        } catch (IOException ioe) {
        }

        // Example: two captured lines and three memory records give five entries, with the lines
        // at 0 and 1 and the records at 2 to 4.
        LogRecord[] res = new LogRecord[subRecords.length + list.size()];
        // res is large enough, so toArray fills its first list.size() slots in place.
        list.toArray(res);
        System.arraycopy(subRecords, 0, res, list.size(), subRecords.length);

        return res;
    }

    private static String getText(String key)
    {
        // Keys are prefixed, so "runtimeID" is looked up as "debugPanel.runtimeID" in the bundle
        // tied to this class.
        return I18N.getString(DebugPanel.class, "debugPanel." + key);
    }

}
