/*
 * Saves a hand-built scenario with XmlManager, loads it back and runs it the way the debugger
 * does. It also checks that load and save keep the file unchanged, that the preparer rejects a
 * task class it cannot load, and that three command-line mains print what they should. systemTasks
 * runs first because the system task types and generic task mapping are static state on
 * ScenarioModel that model() needs. The run writes its log to a shared in-memory log handler, and
 * the test reads that log to check the output.
 */
package com.brinoro.task.xml;

import static org.junit.Assert.*;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.DataSourceProperty;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.html.TaskSummaryHtmlViewer;
import com.brinoro.task.model.inspect.TaskFileLoader;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.runtime.ExecCondition;
import com.brinoro.task.runtime.PreparedScenario;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.exec.ScenarioExecutor;
import com.brinoro.task.runtime.exec.ScenarioPreparer;
import com.brinoro.task.tasks.SystemTasksHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** A scenario file saved by XmlManager, loaded back, prepared and run as the debugger runs it. */
public class ScenarioFileTest {

    @BeforeClass
    public static void systemTasks() {
        // model() searches these system task types for the set-variable task.
        ScenarioModel.setSystemTaskTypes(TaskBeanInfoUtil.introspectTasks(SystemTasksHandler.getSystemTaskTypes(),
                ScenarioModel.getTaskClassLoader()));
        ScenarioModel.setGenericTasksMapping(SystemTasksHandler.getGenericTasksMapping());
    }

    /**
     * Clones the type node so the shared template is never changed, then sets the name, one
     * parameter and ReportResult on the copy.
     */
    private static TaskNode task(TaskNode type, String name, String parameter, Object value) {
        TaskNode node = (TaskNode) type.clone();
        node.setName(name);
        node.getTaskParameter(parameter).setValue(value);
        node.getTaskParameter("ReportResult").setValue(Boolean.TRUE);
        return node;
    }

    /**
     * Sets who, then greets twice with a counter value while who is Mom, and never runs the
     * sequence whose condition wants Dad.
     */
    private static ScenarioModel model() throws Exception {
        ScenarioModel model = new ScenarioModel();
        TaskNode echo = new TaskNode("EchoParmTask", "", "examples.tasks.EchoParmTask", 1, "Examples");
        // The custom echo type is introspected with the task class loader before it serves as a
        // template for the greet and never tasks.
        TaskBeanInfoUtil.introspectTask(echo, ScenarioModel.getTaskClassLoader());
        model.setCustomTaskTypes(new Vector<TaskNode>(Collections.singleton(echo)));
        TaskNode setVariable = null;
        for (Object type : ScenarioModel.getSystemTaskTypes()) {
            // The loop keeps the last match; with none, setVariable stays null and task() fails on
            // clone.
            if (((TaskNode) type).getClassPath().endsWith(".SetVariableTask")) {
                setVariable = (TaskNode) type;
            }
        }
        DataSourceInfo counter = new DataSourceInfo("N", "com.brinoro.task.datasource.dsimpl.CounterDataSource");
        // The properties are name/value pairs, read two at a time: start 1, stop 9, increment 1.
        String[] props = {"start", "1", "stop", "9", "increment", "1", "formatStr", "0"};
        for (int i = 0; i < props.length; i += 2) {
            counter.addProperty(new DataSourceProperty(props[i], props[i + 1]));
        }
        counter.addElement(new ElementDescriptor("c0", 0));
        model.getDataSourceModel().setDataSources(Collections.singleton(counter));

        KeyValueVector variables = new KeyValueVector();
        variables.addKeyValue("who", "Mom");
        // init must come first in the scenario, because both conditions below read the who
        // variable it sets to Mom.
        TaskSequenceNode init = new TaskSequenceNode("init", 1);
        init.add(task(setVariable, "set", "Variables", variables));
        // greet is built with 2, and the run expects two greetings, showing counter values 1 and
        // 2.
        TaskSequenceNode greet = new TaskSequenceNode("greet", 2);
        greet.setExecCondition(ExecCondition.create("${who}.equals(\"Mom\")"));
        greet.add(task(echo, "hello", "Message", "Hello ${who} $N.getNext"));
        TaskSequenceNode never = new TaskSequenceNode("never", 1);
        // This condition is false once who is Mom, so the run skips the sequence; the test checks
        // that the log has no "never" and that the summary counts one ignored task.
        never.setExecCondition(ExecCondition.create("${who}.equals(\"Dad\")"));
        never.add(task(echo, "bye", "Message", "never"));
        TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode("scenario");
        scenario.add(init);
        scenario.add(greet);
        scenario.add(never);
        ((TaskSequenceRootNode) model.getScenarioTreeModel().getRoot()).add(scenario);
        return model;
    }

    private static byte[] save(ScenarioModel model) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XmlManager().save(out, model, true, true, true);
        return out.toByteArray();
    }

    private static ScenarioModel load(byte[] file) throws Exception {
        XmlManager xmlManager = new XmlManager();
        xmlManager.load(new ByteArrayInputStream(file));
        return xmlManager.getScenarioModel();
    }

    @Test
    public void savedScenarioRuns() throws Exception {
        // The test runs the scenario only after a save and a load, so it exercises what the file
        // keeps and not the in-memory model.
        ScenarioModel loaded = load(save(model()));
        TaskSequenceDistributorNode scenario =
                (TaskSequenceDistributorNode) ((TaskSequenceRootNode) loaded.getScenarioTreeModel().getRoot()).getChildAt(0);
        ScenarioPreparer preparer = new ScenarioPreparer();
        preparer.clearAccessorCache(ScenarioModel.getTaskClassLoader());
        preparer.init(scenario, loaded.getDataSourceModel());
        PreparedScenario prepared = preparer.prepare();
        prepared.applyDynParams();

        // The logger name matches the runtime name "file" below. The memory handler is cleared so
        // records left by earlier runs do not count.
        Log log = LogHandler.createLogger("file");
        LogHandler.addMemoryHandler(log, 10000);
        LogHandler.setMemoryHandlerSize(10000);
        LogHandler.clearMemoryHandler();
        ScenarioExecutor executor = new ScenarioExecutor(new BasicTaskRuntime("file", new HashMap<String, Object>(), log,
                Executors.newCachedThreadPool()), new BasicResultHandler(), true);
        // The second argument is true here, as in the executor's constructor.
        SequenceResult result = executor.execute(prepared.getScenarioExecNode(), true);

        StringBuilder text = new StringBuilder();
        // The whole log becomes the failure message of each assertion, so a failed check shows
        // what actually ran.
        for (LogRecord record : LogHandler.getMemoryLogRecords()) {
            text.append(record.getMessage()).append('\n');
        }
        assertEquals(text.toString(), 1, result.getExecutionStatus());
        assertTrue(text.toString(), text.indexOf("Hello Mom 1 (0)") >= 0 && text.indexOf("Hello Mom 2 (1)") >= 0);
        assertTrue(text.toString(), text.indexOf("never") < 0);
        // The summary node is found by the sequence's name.
        TaskSummary never = result.getTaskSummary().getTaskSummary("never");
        assertEquals(1, never.getTasksIgnoredCount());
    }

    @Test
    public void fileIsKeptThroughLoadAndSave() throws Exception {
        // Compared line by line in sorted order: distribution parameters come from a hash table.
        String[] first = new String(save(model()), "UTF-8").split("\n");
        // The second text comes from a save, a load and a second save; after both are sorted, they
        // must match line for line.
        String[] second = new String(save(load(save(model()))), "UTF-8").split("\n");
        java.util.Arrays.sort(first);
        java.util.Arrays.sort(second);
        assertArrayEquals(first, second);
    }

    @Test(expected = TaskException.class)
    public void preparerRejectsTaskClassThatCannotBeLoaded() throws Exception {
        TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode("broken");
        scenario.add(new TaskNode("missing", "", "no.such.MissingTask", 1, ""));
        ScenarioPreparer preparer = new ScenarioPreparer();
        preparer.init(scenario, new ScenarioModel().getDataSourceModel());
        preparer.prepare();
    }

    @Test
    public void commandLineMainsRun() throws Throwable {
        // Standard output is captured for the three mains and restored in finally, so later tests
        // print normally.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // A jar of the example classes, as a user would load custom task types from.
            File classes = new File(TaskFileLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File jar = File.createTempFile("examples", ".jar");
            jar.deleteOnExit();
            try (JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(jar))) {
                for (File f : new File(classes, "examples/tasks").listFiles((dir, name) -> name.endsWith(".class"))) {
                    // Entry names keep the package path, so classes in the jar resolve by their
                    // full names.
                    jarOut.putNextEntry(new JarEntry("examples/tasks/" + f.getName()));
                    jarOut.write(Files.readAllBytes(f.toPath()));
                }
            }
            TaskFileLoader.main(new String[] {jar.getPath()});
            TaskBeanInfoUtil.main(new String[0]);
            TaskSummaryHtmlViewer.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Both strings must be in the combined output of the three mains.
        assertTrue(out.toString(), out.toString().contains("examples.tasks.EchoParmTask"));
        assertTrue(out.toString(), out.toString().contains("enoch"));
    }
}
