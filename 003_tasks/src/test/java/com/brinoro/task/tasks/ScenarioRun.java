package com.brinoro.task.tasks;

import com.brinoro.task.datasource.impl.DataSourceModelImpl;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.runtime.ExecutorListener;
import com.brinoro.task.runtime.PreparedScenario;
import com.brinoro.task.runtime.exec.ScenarioExecutor;
import com.brinoro.task.runtime.exec.ScenarioPreparer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Test helper: runs task classes with their parameters (bean property names and values as the
 * scenario file holds them, ${var} references included) as one scenario, the way the editor's
 * debugger runs it: model nodes, ScenarioPreparer, ScenarioExecutor.
 */
public class ScenarioRun {
    /**
     * Each entry holds the class name at index 0, then parameter name and value pairs.
     */
    private final List<Object[]> specs = new ArrayList<Object[]>();
    public final List<BasicTaskResult> results = new ArrayList<BasicTaskResult>();
    /** Runtime variables after each task. */
    public final List<Map<String, String>> variables = new ArrayList<Map<String, String>>();
    public SequenceResult scenarioResult;

    /** Adds a task: its class name, then parameter name and value pairs (texts, or typed values). */
    public ScenarioRun task(String className, Object... params) {
        // Example: task("a.SleepTask", "sleepTime", "50") gives {"a.SleepTask", "sleepTime",
        // "50"}.
        Object[] spec = new Object[params.length + 1];
        spec[0] = className;
        System.arraycopy(params, 0, spec, 1, params.length);
        specs.add(spec);
        return this;
    }

    public ScenarioRun run() throws Exception {
        TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode("test");
        for (Object[] spec : specs) {
            String cls = (String) spec[0];
            // The node name is the simple class name: "com.brinoro.task.tasks.basic.SleepTask"
            // gives "SleepTask".
            TaskNode node = new TaskNode(cls.substring(cls.lastIndexOf('.') + 1), "", cls, 1, "");
            TaskBeanInfoUtil.introspectTask(node, ScenarioRun.class.getClassLoader());
            // An unverified node stops the whole run before any task executes.
            if (!node.isVerified()) {
                throw new IllegalStateException(node.getErrorMsg());
            }
            // This is set before the given parameters, so a spec can still override ReportResult.
            if (node.getTaskParameter("ReportResult") != null) {
                node.getTaskParameter("ReportResult").setValue(Boolean.TRUE);
            }
            // Parameters come in pairs. An odd count throws ArrayIndexOutOfBoundsException at
            // spec[i + 1].
            for (int i = 1; i < spec.length; i += 2) {
                parameter(node, (String) spec[i]).setValue(spec[i + 1]);
            }
            scenario.add(node);
        }
        ScenarioPreparer preparer = new ScenarioPreparer();
        preparer.init(scenario, new DataSourceModelImpl());
        PreparedScenario prepared = preparer.prepare();
        prepared.applyDynParams();
        Log log = LogHandler.createLogger("test");
        // This is the lowest int level, so the log keeps the messages the tests search.
        log.setLogLevel(Integer.MIN_VALUE);
        LogHandler.addMemoryHandler(log, 10000);
        // The memory handler is shared and keeps the size it was first made with.
        LogHandler.setMemoryHandlerSize(10000);
        // Cleared so log() holds only the records of this run.
        LogHandler.clearMemoryHandler();
        // Each run gets a fresh, empty attribute map, so no session from an earlier run is
        // visible.
        final BasicTaskRuntime runtime = new BasicTaskRuntime("test", new HashMap<String, Object>(), log,
                Executors.newCachedThreadPool());
        BasicResultHandler handler = new BasicResultHandler();
        // Without this the tests would read no byte counts from getBytesWritten and getBytesRead.
        handler.setCountBytes(true);
        ScenarioExecutor executor = new ScenarioExecutor(runtime, handler, true);
        executor.addExecutorListener(new ExecutorListener() {
            public void taskExecuted(BasicTaskResult result) {
                results.add(result);
                // This takes a copy, because the runtime's map keeps changing as later tasks run.
                variables.add(new HashMap<String, String>(runtime.getVariableMap()));
            }
        });
        scenarioResult = executor.execute(prepared.getScenarioExecNode(), true);
        return this;
    }

    public BasicTaskResult result(int i) {
        return results.get(i);
    }

    /** Execution status of task i: 1 ok, 2 timeout, 3 failed. */
    public int status(int i) {
        // A task left unrun after a stop on error reports 4.
        return results.get(i).getExecutionStatus();
    }

    /** A variable's value after the last task. */
    public String variable(String name) {
        // Throws IndexOutOfBoundsException when no task ran.
        return variables.get(variables.size() - 1).get(name);
    }

    /** All log messages of the run, one a line. */
    public static String log() {
        // Static because the memory handler is shared. It holds the records since the last run()
        // call.
        StringBuilder sb = new StringBuilder();
        for (LogRecord r : LogHandler.getMemoryLogRecords()) {
            sb.append(r.getMessage()).append('\n');
        }
        return sb.toString();
    }

    private static TaskParameter parameter(TaskNode node, String name) {
        for (TaskParameter parm : node.getTaskParameters()) {
            // Names match ignoring case, so "OkExitCodes" finds okExitCodes. Null entries are
            // skipped.
            if (parm != null && parm.getName().equalsIgnoreCase(name)) {
                return parm;
            }
        }
        throw new IllegalArgumentException("no parameter " + name + " in " + node.getClassPath());
    }
}
