package com.brinoro.task.tasks;

import com.brinoro.task.api.Task;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.runtime.ExecutorListener;
import com.brinoro.task.runtime.VariableUtil;
import com.brinoro.task.runtime.exec.ExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecutor;
import com.brinoro.task.runtime.exec.TaskExecNode;
import com.brinoro.task.runtime.exec.ValuePointer;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Test helper: runs task classes with their parameters (bean property names and values as the
 * scenario file holds them, ${var} references included) as one scenario through ScenarioExecutor.
 */
public class ScenarioRun {
    private final List<String[]> specs = new ArrayList<String[]>();
    public final List<BasicTaskResult> results = new ArrayList<BasicTaskResult>();
    /** Runtime variables after each task. */
    public final List<Map<String, String>> variables = new ArrayList<Map<String, String>>();
    public SequenceResult scenarioResult;

    /** Adds a task: its class name, then parameter name and value pairs. */
    public ScenarioRun task(String className, String... params) {
        String[] spec = new String[params.length + 1];
        spec[0] = className;
        System.arraycopy(params, 0, spec, 1, params.length);
        specs.add(spec);
        return this;
    }

    public ScenarioRun run() throws Exception {
        List<ExecNode> nodes = new ArrayList<ExecNode>();
        for (String[] spec : specs) {
            Task task = (Task) Class.forName(spec[0]).getDeclaredConstructor().newInstance();
            List<ValuePointer> dynVals = new ArrayList<ValuePointer>();
            for (int i = 1; i < spec.length; i += 2) {
                PropertyDescriptor pd = property(task.getClass(), spec[i]);
                Object[] data = VariableUtil.parseVariables(spec[i + 1], "${", "}");
                if (data != null) {
                    dynVals.add(new ValuePointer(task, pd.getWriteMethod(), data));
                } else {
                    pd.getWriteMethod().invoke(task, ValuePointer.convert(spec[i + 1], pd.getPropertyType()));
                }
            }
            TaskExecNode node = new TaskExecNode(task.getClass().getSimpleName(), 1, task);
            node.setReportResult(true);
            if (!dynVals.isEmpty()) {
                node.setDynVals(dynVals.toArray(new ValuePointer[0]));
            }
            nodes.add(node);
        }
        Log log = LogHandler.createLogger("test");
        log.setLogLevel(Integer.MIN_VALUE);
        LogHandler.addMemoryHandler(log, 1000);
        LogHandler.clearMemoryHandler();
        final BasicTaskRuntime runtime = new BasicTaskRuntime("test", new HashMap<String, Object>(), log,
                Executors.newCachedThreadPool());
        BasicResultHandler handler = new BasicResultHandler();
        handler.setCountBytes(true);
        ScenarioExecutor executor = new ScenarioExecutor(runtime, handler, true);
        executor.addExecutorListener(new ExecutorListener() {
            public void taskExecuted(BasicTaskResult result) {
                results.add(result);
                variables.add(new HashMap<String, String>(runtime.getVariableMap()));
            }
        });
        scenarioResult = executor.execute(new ScenarioExecNode("test", nodes.toArray(new ExecNode[0])), true);
        return this;
    }

    public BasicTaskResult result(int i) {
        return results.get(i);
    }

    /** Execution status of task i: 1 ok, 2 timeout, 3 failed. */
    public int status(int i) {
        return results.get(i).getExecutionStatus();
    }

    /** A variable's value after the last task. */
    public String variable(String name) {
        return variables.get(variables.size() - 1).get(name);
    }

    /** All log messages of the run, one a line. */
    public static String log() {
        StringBuilder sb = new StringBuilder();
        for (LogRecord r : LogHandler.getMemoryLogRecords()) {
            sb.append(r.getMessage()).append('\n');
        }
        return sb.toString();
    }

    private static PropertyDescriptor property(Class<?> cls, String name) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
            if (pd.getName().equalsIgnoreCase(name) && pd.getWriteMethod() != null) {
                return pd;
            }
        }
        throw new IllegalArgumentException("no parameter " + name + " in " + cls.getName());
    }
}
