/*
 * Runs a scenario tree of sequences and tasks one task at a time, using ExecStack frames to track
 * where it is in nested sequences. init pushes the scenario frame and finds the first task; each
 * executeCurrent call then runs or skips that task, and processResult folds the result into
 * summaries, notifies listeners and moves on to the next task. When a frame runs out of children,
 * nextOnStack pops it and adds the sequence's totals to its parent. Sequence conditions, generated
 * parameter data and per-task timeouts are applied along the way. Scenario-scoped runtime
 * attributes and variables are cleared once nothing is left to run.
 */
package com.brinoro.task.runtime.exec;

import bsh.EvalError;

import com.ideit.util.Queue;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskTimeoutException;
import com.brinoro.task.api.TimeoutCapable;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskExecutionError;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.Blocker;
import com.brinoro.task.runtime.ExecCondition;
import com.brinoro.task.runtime.ExecutorListener;
import com.brinoro.task.runtime.ScriptEngine;
import com.brinoro.task.runtime.SleepOp;
import com.brinoro.task.runtime.SystemResultHandler;
import com.brinoro.task.runtime.SystemTaskRuntime;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.VariableRef;
import com.brinoro.task.runtime.VariableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.pureit.util.i18n.I18N;

public final class ScenarioExecutor {

    /**
     * Names of the built-in iteration variables, which can be changed through system properties.
     * They are answered from the frames' childIter counters only when the runtime holds no
     * variable of that name.
     */
    private static final String VAR_SEQITERATION = System.getProperty("brinoro.var.seqiteration", "_seqiteration");
    private static final String VAR_TASKITERATION = System.getProperty("brinoro.var.taskiteration", "_taskiteration");

    private SystemTaskRuntime taskRuntime;
    private BasicResultHandler resultHandler;
    /**
     * Volatile so that stop() called from another thread is seen by the execute loop, which checks
     * it after each task.
     */
    private volatile boolean stopped;
    private ExecStack execStack;
    private String varPrefix;
    private String varSuffix;
    private DynData dynData;
    /**
     * Scenario name to its running summary. It persists across executions of the same scenario
     * until listScenarioSummaries resets it or clear empties it. Guarded by its own monitor.
     */
    private final Map<String, TaskSummary> scenarioSummaryMap;
    private boolean saveStackTrace;
    /**
     * The task that the next executeCurrent call will handle; stepToNext sets it and sets it to
     * null when the tree is used up.
     */
    private TaskExecNode nextToExecute;
    private final List<ExecutorListener> execListeners;
    private boolean skipSleep;

    public ScenarioExecutor(SystemTaskRuntime taskRuntime, BasicResultHandler resultHandler, boolean saveStackTrace) {
        this.taskRuntime = taskRuntime;
        this.resultHandler = resultHandler;
        this.saveStackTrace = saveStackTrace;
        this.execStack = new ExecStack();
        this.scenarioSummaryMap = new HashMap<>();
        this.stopped = false;
        nextToExecute = null;
        execListeners = new ArrayList<>();
        skipSleep = false;
    }

    /**
     * Returns copies and then resets the originals, so each call reports only what ran since the
     * previous call.
     */
    public List<TaskSummary> listScenarioSummaries() {
        List<TaskSummary> summariesList;
        synchronized (scenarioSummaryMap) {
            summariesList = new ArrayList<>(scenarioSummaryMap.size());
            for (TaskSummary taskSummary : scenarioSummaryMap.values()) {
                summariesList.add((TaskSummary) taskSummary.clone());
                taskSummary.clear();
            }
        }
        return summariesList;
    }

    /**
     * Must be called before executeCurrent. The scenario frame starts in EXEC mode, and stepToNext
     * pushes frames until it reaches the first task, so nextToExecute is null afterwards only if
     * the scenario holds no task.
     */
    public void init(ScenarioExecNode scenario) {
        this.varPrefix = scenario.getVarPrefix();
        this.varSuffix = scenario.getVarSuffix();
        this.dynData = new DynData(scenario.getDynData());
        this.execStack.clear();
        this.resultHandler.setLastException(null);
        SequenceResult scenarioResult = createScenarioResult(scenario);
        TaskSummary scenarioSummary = scenarioResult.getTaskSummary();

        this.execStack.push(scenario, Mode.EXEC, scenarioSummary, scenarioResult);
        stepToNext(false);
    }

    /**
     * Returns null rather than a result when stop() ends the loop early. The scenario result's
     * stop time and execute time are set only when the tree is fully used up.
     */
    public SequenceResult execute(ScenarioExecNode scenario, boolean detailedResult) {
        init(scenario);
        if (!hasMoreToExecute()) {
            return createScenarioResult(scenario);
        }

        int logLevel = taskRuntime.getLogLevel();
        boolean stopOnError = taskRuntime.getStopOnError();
        boolean countBytes = resultHandler.shouldCountBytes();

        // The bottom frame's result is the one created in init, so child results added by
        // nextOnStack accumulate into the object returned here.
        SequenceResult scenarioResult = execStack.bottomFrame().seqResult;
        try {
            do {
                if (!hasMoreToExecute()) {
                    scenarioResult.setStopTime(System.currentTimeMillis());
                    scenarioResult.setExecuteTime((scenarioResult.getStopTime() - scenarioResult.getStartTime()));
                    return scenarioResult;
                }
                executeCurrent(detailedResult);
            } while (!this.stopped);
            return null; // Should this rather be a partial scenario result? 
        } finally {
            // Make sure to reset the log level, the stop-on-error flag, and the task result handler
            taskRuntime.getLog().setLogLevel(logLevel);
            taskRuntime.setStopOnError(stopOnError);
            resultHandler.setCountBytes(countBytes);
            clearScenarioScope();
        }
    }

    /**
     * Handles nextToExecute according to the top frame's mode. A result that carries a sleep time
     * is returned without processing, and the caller must call processResult with it later to
     * advance.
     */
    public BasicTaskResult executeCurrent(boolean detailedResult) {

        BasicTaskResult taskResult = null;

        ExecStack.Frame frame = execStack.topFrame();

        switch (frame.mode) {
            case ERROR:
            // In SKIP and ERROR modes nothing runs, but the task's generated-data entries are
            // still used up so that later tasks read the entries meant for them.
            case SKIP:
                // Skip tasks in parent sequence on error
                if (nextToExecute.getDynVals() != null) {
                    skipDynVals(nextToExecute);
                }
                taskResult = createTaskResult(nextToExecute,
                        (frame.mode == Mode.SKIP) ? 5 : 4,
                        detailedResult);
                break;
            case EXEC:
            case FORCE:

                taskResult = doExecute(nextToExecute, detailedResult);

                // If EXEC and frame failed, change mode to ERROR
                if (frame.mode != Mode.FORCE
                        && taskRuntime.getStopOnError() && resultHandler.getLastException() != null) {
                    frame.mode = Mode.ERROR;
                }
                break;
        }

        // If sleep time is set, do not process result,
        // and do not fire event (until after sleep).
        if (taskResult.getSleepTime() == null) {
            processResult(taskResult, detailedResult);
        }
        return taskResult;
    }

    /**
     * Advances past the task the result belongs to, so it must be called once per executeCurrent
     * call whose result was held back for sleeping.
     */
    public void processResult(BasicTaskResult taskResult, boolean detailedResult) {

        TaskExecNode taskExecNode = taskResult.getTask();
        ExecStack.Frame frame = execStack.topFrame();
        TaskSummary sequenceSummary = frame.seqSummary;

        // Failed and timed-out tasks are always counted, even if the task is not set to report
        // results.
        if (taskExecNode.getReportResult()
                || (taskResult.getExecutionStatus() == BasicTaskResult.STATUS_FAILED)
                || (taskResult.getExecutionStatus() == BasicTaskResult.STATUS_TIMEOUT)) {
            TaskSummary taskSummary = lookupTaskSummary(taskExecNode.getName(), sequenceSummary);
            // A named task updates both its own summary and the frame's sequence result; an
            // unnamed one gets no summary, so lookupTaskSummary yields null for it.
            SequenceResult seqResult = (taskResult.getTask() == null || taskResult.getTask().getName() != null) ? frame.seqResult : null;
            processChildResult(taskResult, taskSummary, seqResult, detailedResult);
        }
        // Only fire event if runtime is not stopped!
        if (!this.stopped) {
            fireTaskExecuted(taskResult);
        }
        stepToNext(detailedResult);
        if (!hasMoreToExecute()) {
            clearScenarioScope();
        }
    }

    /**
     * Adds a child's totals into its summary and its parent's result; either may be null and is
     * then skipped. Only OK results feed the summary's execution times. For example, a child with
     * 3 transactions and 100 bytes read, under a parent holding 2 and 50, leaves the parent at 5
     * and 150. A FAILED or TIMEOUT child also overwrites the parent's status.
     */
    static void processChildResult(BasicTaskResult childResult, TaskSummary childSummary, BasicTaskResult parentResult, boolean detailedResult) {
        if (childSummary != null) {
            int status = childResult.getExecutionStatus();
            childSummary.updateCounts(status, childResult.getTransactions());
            childSummary.updateByteCounts(childResult.getBytesRead(), childResult.getBytesWritten());
            if (status == BasicTaskResult.STATUS_OK) {
                childSummary.updateExecutionTimes(childResult.getExecuteTime());
            }
        }
        if (parentResult != null) {
            if (childResult.getExecutionStatus() == BasicTaskResult.STATUS_FAILED
                    || childResult.getExecutionStatus() == BasicTaskResult.STATUS_TIMEOUT) // failed result always propagates
            {
                parentResult.setExecutionStatus(childResult.getExecutionStatus());
            }
            parentResult.setNumTransactions(parentResult.getTransactions() + childResult.getTransactions());
            long nBytes = childResult.getBytesRead();
            parentResult.setBytesRead(parentResult.getBytesRead() + nBytes);
            nBytes = childResult.getBytesWritten();
            parentResult.setBytesWritten(parentResult.getBytesWritten() + nBytes);
            if ((detailedResult || childResult.getExecutionStatus() == BasicTaskResult.STATUS_FAILED)
                    && childResult.getTaskPath() != null) {
                // The parent's path is derived from the child's path, so a failure deep in the
                // tree gives each enclosing sequence the path of its own level.
                parentResult.setTaskPath(childResult.getTaskPath().getParent());
            }
            parentResult.addExecuteTime(childResult.getExecuteTime());
        }
    }

    /**
     * Moves past the current task without running it, producing no result and firing no listener
     * event.
     */
    public void skipToNext() {
        if (hasMoreToExecute()) {
            stepToNext(false);
        }
    }

    public void stop() {
        this.stopped = true;
    }

    public void clearStopped() {
        this.stopped = false;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public SystemTaskRuntime getTaskRuntime() {
        return taskRuntime;
    }

    public boolean isSkipSleep() {
        return skipSleep;
    }

    public void setSkipSleep(boolean skipSleep) {
        this.skipSleep = skipSleep;
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public void addExecutorListener(ExecutorListener executorListener) {
        synchronized (execListeners) {
            if (!execListeners.contains(executorListener)) {
                execListeners.add(executorListener);
            }
        }
    }

    public void removeExecutorListener(ExecutorListener executorListener) {
        synchronized (execListeners) {
            execListeners.remove(executorListener);
        }
    }

    public void clear() {
        this.stopped = false;
        this.scenarioSummaryMap.clear();
        this.execStack.clear();
    }

    /**
     * Path of the frames currently on the stack; it is empty before init and after the scenario
     * frame has been popped.
     */
    public TaskPath currentTaskPath() {
        return execStack.currentTaskPath();
    }

    public TaskExecNode currentTask() {
        return nextToExecute;
    }

    public boolean hasMoreToExecute() {
        return nextToExecute != null;
    }

    // - Private
    private void stepToNext(boolean detailedResult) {
        boolean done = false;
        while (!done) {
            // Get next node on the execution stack
            ExecNode execNode = nextOnStack(detailedResult);
            if (execNode != null) {
                // Put next to execute on stack
                ExecStack.Frame frame = execStack.topFrame();
                if (execNode instanceof TaskExecNode) {
                    nextToExecute = (TaskExecNode) execNode;
                    done = true;
                } else {
                    SequenceExecNode sequenceNode = (SequenceExecNode) execNode;
                    ExecCondition execCondition = sequenceNode.getExecCondition();
                    // ALWAYS forces execution even inside a parent frame that is in SKIP or ERROR
                    // mode, because the child frame inherited that mode and is overwritten here.
                    if (execCondition.equals(ExecCondition.ALWAYS)) {
                        frame.mode = Mode.FORCE;
                    } else {
                        // Conditions are evaluated only in EXEC mode, so a sequence under a
                        // skipped or failed parent stays skipped without running its script.
                        if (frame.mode == Mode.EXEC && !execCondition.equals(ExecCondition.NONE)) {
                            try {
                                boolean shouldExecute = ScriptEngine.getInstance().evalBoolean(execCondition.getValue(), taskRuntime.getVariableMap());
                                if (taskRuntime.getLogLevel() <= TaskLog.LOG_DEBUG) {
                                    taskRuntime.log(TaskLog.LOG_DEBUG, "exec condition: " + execCondition.getValue() + " => " + shouldExecute);
                                }
                                if (!shouldExecute) {
                                    // A sequence skipped by its condition reports UNDEF instead of
                                    // the OK status set when its frame was pushed.
                                    frame.seqResult.setExecutionStatus(BasicTaskResult.STATUS_UNDEF);
                                    frame.mode = Mode.SKIP;
                                }
                            } catch (EvalError e) {
                                taskRuntime.log(TaskLog.LOG_ERROR, "failed to evaluate execute condition \"{0}\": {1}",
                                        new Object[]{execCondition.getValue(), e.getMessage()});
                                // A condition that cannot be evaluated counts as a failure only
                                // when stop-on-error is set; otherwise the sequence is just
                                // skipped.
                                if (taskRuntime.getStopOnError()) {
                                    frame.mode = Mode.ERROR;
                                } else {
                                    frame.mode = Mode.SKIP;
                                }
                            }
                        }
                    }
                }
            } else {
                // We have nothing more to execute
                nextToExecute = null;
                done = true;
            }
        }
    }

    /**
     * Returns the next child node from the top frame. Finished frames are popped on the way and
     * their results are added to the parent. A sequence child is pushed as a new frame that
     * inherits the current frame's mode. For example, with scenario S holding sequence A holding
     * task t1, the first call pushes A and returns it; the next returns t1; a later call finds A
     * used up, pops it, adds A's totals to S's result, then finds S used up and returns null.
     */
    private ExecNode nextOnStack(boolean detailedResult) {
        ExecStack.Frame frame = execStack.topFrame();
        ExecNode nextNode = null;
        boolean done = false;
        while (!done) {
            // Get next from frame
            nextNode = frame.next();
            if (nextNode == null) {
                // Frame is finished
                // Propagate execution result
                execStack.pop();
                frame.seqResult.setStopTime(System.currentTimeMillis());

                SequenceResult childResult = frame.seqResult;
                TaskSummary childSummary = frame.seqSummary;
                SequenceResult parentResult;

                // Popping the scenario frame leaves no parent, so only its own summary is updated.
                if (execStack.isEmpty()) {
                    nextNode = null;
                    done = true;
                    parentResult = null;
                } else {
                    ExecStack.Frame childFrame = frame;
                    frame = execStack.topFrame();
                    // An ERROR frame makes its parent ERROR too, so the remaining siblings at
                    // every enclosing level are skipped.
                    if (childFrame.mode == Mode.ERROR) {
                        frame.mode = Mode.ERROR;
                    }
                    parentResult = frame.seqResult;
                }
                processChildResult(childResult, childSummary, parentResult, detailedResult);
            } else {
                done = true;
                // A sequence node is pushed on the stack (if it is empty, it
                // will simply be "finished" at the next iteration).
                if (nextNode instanceof SequenceExecNode) {
                    // Reuse an existing summary for sequences with the same name
                    TaskSummary subSummary = frame.seqSummary.getTaskSummary(nextNode.getName());
                    // Sequences with the same name under one parent share a summary, so repeated
                    // runs of it accumulate in one entry.
                    if (subSummary == null) {
                        subSummary = new TaskSummary(nextNode.getName(), 1);
                        frame.seqSummary.addTaskSummary(subSummary);
                    }
                    SequenceResult subResult = new SequenceResult();
                    subResult.setExecuteTime(0L);
                    subResult.setStartTime(System.currentTimeMillis());
                    subResult.setExecutionStatus(BasicTaskResult.STATUS_OK);
                    execStack.push((SequenceExecNode) nextNode, frame.mode, subSummary, subResult);
                }
            }
        }
        return nextNode;
    }

    /**
     * A scenario without a name gets a new summary each time, which is never stored in the map.
     */
    private TaskSummary lookupScenarioSummary(String scenarioName) {
        if (scenarioName == null) {
            return new TaskSummary("ignore", TaskSummary.TASK_SEQUENCE);
        }
        synchronized (scenarioSummaryMap) {
            TaskSummary scenarioSummary = scenarioSummaryMap.get(scenarioName);
            if (scenarioSummary == null) {
                scenarioSummary = new TaskSummary(scenarioName, TaskSummary.TASK_SEQUENCE);
                scenarioSummaryMap.put(scenarioName, scenarioSummary);
            }
            return scenarioSummary;
        }
    }

    /**
     * @return the task result; a task whose variables could not be applied is not run and fails.
     */
    private BasicTaskResult doExecute(TaskExecNode taskExecNode, boolean detailedResult) {
        // Log records of the task, this one too, carry its path.
        taskRuntime.getLog().setTaskPath(execStack.currentTaskPath());
        debug("Execute task: {0} ", taskExecNode);
        Task task = taskExecNode.getTask();
        int status = BasicTaskResult.STATUS_OK;
        Throwable error = null;
        if (taskExecNode.getDynVals() != null) {
            try {
                applyDynVals(taskExecNode);
            } catch (TaskException e) {
                debugError("Task variable failure: ", e);
                status = BasicTaskResult.STATUS_FAILED;
                error = e;
                resultHandler.clearTimer();
            }
        }
        BasicTaskResult result;
        // When sleeps are skipped, a SleepOp is not run; the result carries its sleep time
        // instead, and executeCurrent then holds the result back from processing.
        if (error == null && skipSleep && task instanceof SleepOp) {
            result = createTaskResult(taskExecNode, 1, detailedResult);
            result.setSleepTime(((SleepOp) task).getSleepTime());
        } else {

            try {
                if (error == null) {
                    // A task whose variables failed to apply is never run, but a result is still
                    // committed for it as FAILED.
                    executeTask(task, taskRuntime, resultHandler, taskExecNode.getTimeout());
                }
            } catch (TaskTimeoutException tte) {
                // A timeout leaves error null, so no TaskExecutionError is built for it here.
                status = BasicTaskResult.STATUS_TIMEOUT;
                debugError("Task timed out!", null);
            } catch (TaskExecuteException tee) {
                debugError("Task failed: ", tee);
                status = BasicTaskResult.STATUS_FAILED;
                error = tee;
            } catch (Throwable th) {
                debugError("Task failed: ", th);
                status = BasicTaskResult.STATUS_FAILED;
                error = th;
            }
            // A successful task that does not report results is marked with its own status, which
            // processResult does not treat as failed.
            if (!taskExecNode.getReportResult() && status == BasicTaskResult.STATUS_OK) {
                status = BasicTaskResult.STATUS_OK_IGNORE;
            }
            result = resultHandler.commitResult(error);
            result.setTask(taskExecNode);
            result.setRuntimeID(taskRuntime.getRuntimeID());
            result.setExecutionStatus(status);
            TaskExecutionError tee = result.getExecutionError();
            // An error already set by the result handler is kept; one is built from the exception
            // only when the handler supplied none.
            if (tee == null && error != null) {
                tee = new TaskExecutionError();
                tee.setErrorMessage(error.getMessage());
                if (saveStackTrace) {
                    tee.setStackTrace(error);
                }
                result.setExecutionError(tee);
            }
            if (detailedResult || result.getExecutionStatus() == BasicTaskResult.STATUS_FAILED) {
                result.setTaskPath(execStack.currentTaskPath());
            }
        }
        return result;
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may add or remove
     * listeners without blocking or upsetting the loop.
     */
    private void fireTaskExecuted(BasicTaskResult btr) {
        if (btr != null) {
            ExecutorListener[] listenerArr;
            synchronized (execListeners) {
                listenerArr = execListeners.toArray(new ExecutorListener[execListeners.size()]);
            }
            for (ExecutorListener listener : listenerArr) {
                listener.taskExecuted(btr);
            }
        }
    }

    private TaskSummary lookupTaskSummary(String name, TaskSummary sequenceSummary) {
        if (name == null) {
            return null;
        }
        TaskSummary taskSummary = sequenceSummary.getTaskSummary(name);
        if (taskSummary == null) {
            taskSummary = new TaskSummary(name, TaskSummary.TASK);
            sequenceSummary.addTaskSummary(taskSummary);
        }
        return taskSummary;
    }

    /**
     * Moves the shared index forward by one for each null placeholder in the task's value
     * pointers, matching what the first pass of applyDynVals would read.
     */
    private void skipDynVals(TaskExecNode taskExecNode) {
        for (ValuePointer dynVal : taskExecNode.getDynVals()) {
            for (Object o : dynVal.getData()) {
                if (o == null) {
                    dynData.ix++;
                }
            }
        }
    }

    /**
     * Builds each pointer's text from its parts and applies it. A null part takes the next
     * generated string, a VariableRef takes the runtime variable, and any other part is a literal
     * String. If generated text was used, the result is parsed again for references and the loop
     * repeats on the parsed parts. For example, parts "a=" and null with next generated entry "x"
     * give "a=x"; if parsing that yields null, "a=x" is applied, and otherwise the parsed parts
     * are expanded in the next round.
     */
    private void applyDynVals(TaskExecNode taskExecNode) throws TaskException {
        for (ValuePointer dynVal : taskExecNode.getDynVals()) {
            Object[] data = dynVal.getData();

            while (data != null) {
                boolean paramGenUsed = false;
                StringBuffer sb = new StringBuffer();
                for (Object o : data) {
                    // Add parameter generator values
                    if (o == null) {
                        // The index is shared across the whole scenario run, so entries are used
                        // up in task order and never reset until the next init.
                        String paramGenStr = dynData.data[dynData.ix++];
                        sb.append(paramGenStr);
                        paramGenUsed = true;
                    } else if (o instanceof VariableRef) {
                        String varRef = ((VariableRef) o).getRef();
                        String varVal = taskRuntime.getVariable(varRef);
                        if (varVal == null) {
                            if (VAR_SEQITERATION.equals(varRef)) {
                                ExecStack.Frame parentFrame = execStack.secondFrame();
                                // Sequence iteration comes from the frame below the top; with no
                                // such frame the value is "0".
                                varVal = parentFrame != null ? ("" + parentFrame.childIter) : "0";
                            } else if (VAR_TASKITERATION.equals(varRef)) {
                                varVal = ("" + execStack.topFrame().childIter);
                            }
                        }
                        if (varVal != null) {
                            taskRuntime.log(TaskLog.LOG_DEBUG, "replacing variable ''{0}'' with value ''{1}''",
                                    new Object[]{varRef, varVal});
                            sb.append(varVal);
                        } else {
                            taskRuntime.log(TaskLog.LOG_DEBUG, "variable ''{0}'' has no value", varRef);
                            // Unset variables are just applied as-is
                            sb.append(varPrefix).append(varRef).append(varSuffix);
                        }
                    } else {
                        // Simply add the literal value
                        sb.append((String) o);
                    }
                }
                if (paramGenUsed) {
                    // Generated values may contain variable references, so parse again
                    data = VariableUtil.parseVariables(sb, varPrefix, varSuffix);
                    if (data == null) {
                        dynVal.applyValue(sb);
                    }
                } else {
                    dynVal.applyValue(sb);
                    // Ends the loop because no generated text was added that could hold new
                    // references.
                    data = null;
                }
            }
        }
    }

    /**
     * A negative timeout means no limit. A TimeoutCapable task runs on this thread and is declared
     * timed out only after it returns, if the timer exceeds the limit. Any other task runs on the
     * pool through executeAndWait. The timer is stopped on every path.
     */
    private void executeTask(Task task, SystemTaskRuntime runtime, SystemResultHandler resultHandler, final int timeout)
            throws TaskExecuteException {
        resultHandler.clearTimer();
        resultHandler.startTimer();
        resultHandler.setExecuteTimeout(timeout);
        try {
            if (timeout < 0) {
                doExecuteTask(task, runtime, resultHandler);
                return;
            }
            if (task instanceof TimeoutCapable) {
                doExecuteTask(task, runtime, resultHandler);
                if (resultHandler.getTimer() > timeout) {
                    throw new TaskTimeoutException(I18N.getString(ScenarioExecutor.class, "taskTimeout", new Object[]{"" + timeout}));
                }
                return;
            }
            executeAndWait(task, runtime, resultHandler, timeout);
            return;
        } finally {
            resultHandler.stopTimer();
        }
    }

    /**
     * Any throwable other than TaskExecuteException is wrapped in one, so callers have only that
     * type to handle.
     */
    private void doExecuteTask(Task task, SystemTaskRuntime runtime, SystemResultHandler resultHandler)
            throws TaskExecuteException {
        try {
            task.execute(runtime, resultHandler);
        } catch (TaskExecuteException tee) {
            throw tee;
        } catch (Throwable th) {
            throw new TaskExecuteException(I18N.getString(ScenarioExecutor.class, "unhandledTaskError"), th);
        }
    }

    /**
     * Runs the task on the runtime's thread pool with a Blocker standing in for both the runtime
     * and the result handler, then waits up to the timeout for a result on the queue. Because
     * doExecuteTask wraps every throwable, the worker always enqueues either a plain object for
     * success or the exception.
     */
    private void executeAndWait(final Task task, final SystemTaskRuntime runtime, final SystemResultHandler resultHandler,
            final int timeout)
            throws TaskExecuteException {
        final Blocker blocker = new Blocker(runtime, resultHandler);
        final Queue timedResultQueue = new Queue();
        runtime.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                Object result;
                try {
                    doExecuteTask(task, blocker, blocker);
                    result = new Object(); // just anything to signal ok
                } catch (TaskExecuteException tee) {
                    result = tee;
                }
                timedResultQueue.enqueue(result);
            }
        });
        Object result = timedResultQueue.dequeue(timeout);
        // Nothing arrived in time: under the blocker's lock it is marked blocked, and the queue is
        // read once more.
        if (result == null) {
            // Block the Runnable with the synchronized block
            synchronized (blocker) {
                blocker.setBlocked(true);
                result = timedResultQueue.dequeue();
            }
        }
        if (result == null) {
            throw new TaskTimeoutException(I18N.getString(ScenarioExecutor.class, "taskTimeout", new Object[]{"" + timeout}));
        }
        if (result instanceof TaskExecuteException) {
            throw (TaskExecuteException) result;
        }
        // Even a result that arrived in time counts as a timeout if the handler's timer exceeds
        // the limit.
        if (resultHandler.getTimer() > timeout) {
            throw new TaskTimeoutException(I18N.getString(ScenarioExecutor.class, "taskTimeout", new Object[]{"" + timeout}));
        }
    }

    /**
     * The returned result is new, but its summary is the shared per-name one, so counts build up
     * across executions of the scenario.
     */
    private SequenceResult createScenarioResult(ScenarioExecNode scenario) {
        TaskSummary scenarioSummary = lookupScenarioSummary(scenario.getName());
        SequenceResult scenarioResult = SequenceResult.createEmptyResult();
        scenarioResult.setTaskSummary(scenarioSummary);
        scenarioResult.setRuntimeID(taskRuntime.getRuntimeID());
        return scenarioResult;
    }

    /**
     * Each Cleanable attribute is cleaned up before attributes and variables are cleared. A
     * RuntimeException from one cleanup is logged so the others still run.
     */
    private void clearScenarioScope() {
        Iterator i = taskRuntime.listAttributeNames();
        while (i.hasNext()) {
            String attrName = (String) i.next();
            Object attr = taskRuntime.getAttribute(attrName);
            if (attr instanceof Cleanable) {
                try {
                    ((Cleanable) attr).cleanUp(taskRuntime);
                } catch (RuntimeException e) {
                    taskRuntime.log(TaskLog.LOG_ERROR, "scenario attribute cleanup failed for {0}: {1}",
                            new Object[]{attrName, e.toString()});
                }
            }
        }
        taskRuntime.clearAttributes();
        taskRuntime.clearVariables();
    }

    /**
     * The task path is filled in only for detailed results or for failures, keeping plain results
     * small.
     */
    private BasicTaskResult createTaskResult(TaskExecNode taskExecNode, int executionStatus, boolean detailedResult) {
        BasicTaskResult taskResult = new BasicTaskResult();
        taskResult.setTask(taskExecNode);
        taskResult.setExecutionStatus(executionStatus);
        taskResult.setRuntimeID(taskRuntime.getRuntimeID());
        if (detailedResult || executionStatus == BasicTaskResult.STATUS_FAILED) {
            taskResult.setTaskPath(currentTaskPath());
        }
        return taskResult;
    }

    /**
     * The message is expected to contain a {0} placeholder for the name. The unique path name is
     * preferred; the task name is used when the path is empty, and "unknown" when there is no task
     * either.
     */
    private void debug(String msg, TaskExecNode taskExecNode) {
        if (taskRuntime.getLogLevel() <= TaskLog.LOG_DEBUG) {
            TaskPath path = execStack.currentTaskPath();
            String name;
            if (path.getPathName().length() > 0) {
                name = path.getUniquePathName();
            } else if (taskExecNode != null) {
                name = taskExecNode.getName();
            } else {
                name = "unknown";
            }
            taskRuntime.log(TaskLog.LOG_DEBUG, msg, name);
        }
    }

    /**
     * Logs at error level, but only when the runtime's level includes debug output.
     */
    private void debugError(String msg, Throwable th) {
        if (taskRuntime.getLogLevel() <= TaskLog.LOG_DEBUG) {
            if (th != null) {
                taskRuntime.log(TaskLog.LOG_ERROR, msg + "\n" + th.getMessage());
            } else {
                taskRuntime.log(TaskLog.LOG_ERROR, msg);
            }
        }
    }

    // - Inner
    enum Mode {

        EXEC, SKIP, ERROR, FORCE
    }

    /**
     * Generated parameter strings for the scenario, read in order through ix by applyDynVals and
     * skipped past by skipDynVals.
     */
    private static final class DynData {

        String[] data;
        int ix;

        private DynData(String[] data) {
            this.data = data;
            ix = 0;
        }
    }
}
