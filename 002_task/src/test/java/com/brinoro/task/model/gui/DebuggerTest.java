/*
 * Drives the debug panel of a running editor made by EditorFixture. Each test builds a scenario of
 * task nodes in the editor's model, turns debug mode on with the Debug toggle and works the
 * toolbar: Start, Step Into, Step Over, Continue, Stop. After each of these, step waits until
 * Start is enabled again. Outcomes are read from each node's DebugInfo client data and from the
 * text of the result and log panels. Dialogs are answered from background threads, every Swing
 * access goes through onEdt, and each test gets a fresh fixture that close shuts down.
 */
package com.brinoro.task.model.gui;

import static com.brinoro.task.model.gui.EditorFixture.onEdt;
import static org.junit.Assert.*;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.log.gui.LogTextPanel;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.gui.debug.DebugInfo;
import com.brinoro.task.model.gui.debug.DebugPanel;
import com.brinoro.task.model.gui.scenariotree.ScenarioTree;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.result.gui.BasicTaskResultPanel;
import com.brinoro.task.result.gui.ErrorDetailsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.pureit.swing.textarea.FindPanel;

/**
 * The debugger inside the running editor (ScenarioTree's DebugPanel), driven through its toolbar:
 * stepping, breakpoints, stop, and each task's result, error details and log.
 */
public class DebuggerTest {
    /**
     * Package prefixes joined with simple class names to name the task classes of a scenario.
     */
    private static final String BASIC = "com.brinoro.task.tasks.basic.";
    private static final String EXAMPLES = "examples.tasks.";

    private EditorFixture fx;
    private JToolBar toolBar;
    private DebugPanel debugPanel;

    @Before
    public void start() throws Exception {
        fx = new EditorFixture();
        // The debug panel and the toolbar both sit inside the scenario tree, so they are looked up
        // there once per test.
        ScenarioTree tree = onEdt(() -> first(fx.editor.scenarioTreeControl, ScenarioTree.class));
        debugPanel = onEdt(() -> first(tree, DebugPanel.class));
        toolBar = onEdt(() -> first(tree, JToolBar.class));
    }

    @After
    public void close() throws Exception {
        fx.close();
    }

    @Test
    public void toolbarHoldsTheDebuggerCommands() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Component c : toolBar.getComponents()) {
            if (c instanceof AbstractButton) {
                // Action command keys are collected in toolbar order; components that are not
                // buttons are skipped.
                ids.add((String) ((AbstractButton) c).getAction().getValue(Action.ACTION_COMMAND_KEY));
            }
        }
        assertEquals(List.of("debug-on-off-command", "debug-start-command", "debug-continue-command",
                "debug-stop-command", "debug-step-into-command", "debug-step-over-command",
                "debug-toggle-breakpoint-command"), ids);
        // The first toolbar component, the Debug on/off command, is a toggle.
        assertTrue(toolBar.getComponent(0) instanceof JToggleButton);
        click("Debug");
        assertTrue(fx.editor.scenarioTreeControl.isDebugMode());
    }

    @Test
    public void stepsRunsToBreakpointAndStops() throws Exception {
        KeyValueVector vars = new KeyValueVector();
        vars.addKeyValue("who", "Mom");
        // The six tasks are: a variable set, an echo that substitutes ${who}, a plain echo, a
        // failing task, a 10 ms sleep, and a 60 s sleep that gets stopped.
        TaskNode[] t = scenario(new Object[] {BASIC + "SetVariableTask", "Variables", vars},
                new Object[] {EXAMPLES + "EchoParmTask", "Message", "Hello ${who}"},
                new Object[] {EXAMPLES + "EchoTask"},
                new Object[] {BASIC + "ErrorTask", "errorMessage", "boom"},
                new Object[] {BASIC + "SleepTask", "sleepTime", 10},
                new Object[] {BASIC + "SleepTask", "sleepTime", 60000});
        click("Debug");
        click("Start");
        // Start pauses on the first task and marks it current.
        assertTrue(info(t[0]).isCurrent());
        step("Step Into");
        assertTrue(log(), log().contains("Variable who set to Mom"));
        // Stop is disabled while the debugger is paused between tasks.
        assertFalse(onEdt(() -> button("Stop").isEnabled()));
        step("Step Into");
        // The result tab shows the task just run, including its execution time.
        assertTrue(result(), result().contains("Status: OK") && result().contains("execution time"));
        assertTrue(log(), log().contains("Hello Mom (0)"));
        step("Step Over");
        // A skipped task gets status 0, the log gets step over's note, and "Hello Mom!" is absent
        // from it.
        assertEquals(0, info(t[2]).getResult().getExecutionStatus());
        assertTrue(log(), log().contains("Step over: task skipped!") && !log().contains("Hello Mom!"));
        step("Step Into");
        assertTrue(result(), result().contains("Status: FAILED") && result().contains("Error: boom"));
        // The thread is started before the click, so it presses OK in the dialog that More...
        // opens; join waits until it has done so.
        Thread ok = EditorFixture.pressInDialog("OK");
        click(first(debugPanel, BasicTaskResultPanel.class), "More...");
        ok.join();
        // The details panel is still reached through the editor's owned windows after OK was
        // pressed.
        String details = onEdt(() -> shown(inDialogs(ErrorDetailsPanel.class), new StringBuilder()).toString());
        assertTrue(details, details.startsWith("boom com.brinoro.task.api.TaskExecuteException: boom"));

        // Find "boom" in the failed task's log, through its right-click menu.
        JTextComponent logText = onEdt(() -> first(first(debugPanel, LogTextPanel.class), JTextComponent.class));
        onEdt(() -> {
            ((AbstractButton) logText.getComponentPopupMenu().getComponent(0)).doClick();
            FindPanel find = inDialogs(FindPanel.class);
            first(find, JTextField.class).setText("boom");
            EditorFixture.find(find, "Find next").doClick();
            return null;
        });
        assertEquals("boom", logText.getSelectedText());

        // Continue stops before the breakpoint, after running the task before it.
        selectAndClick(t[5], "Breakpoint");
        step("Continue");
        assertEquals(1, info(t[4]).getResult().getExecutionStatus());
        assertTrue(info(t[5]).isCurrent() && info(t[5]).getResult() == null);

        // Stop ends the running sleep: it counts as not finished (status 2).
        click("Step Into");
        // Polls the memory log until the sleep task's record appears, so Stop reaches the task
        // while it is running. This loop has no time limit.
        while (!messages(LogHandler.getMemoryLogRecords()).contains("SleepTask[5]")) {
            Thread.sleep(50);
        }
        step("Stop");
        // A stopped task counts as not finished, status 2.
        assertEquals(2, info(t[5]).getResult().getExecutionStatus());
        assertTrue(log(), log().contains("Execution stopped!"));
        // After the stop, Stop is disabled again.
        assertFalse(onEdt(() -> button("Stop").isEnabled()));
    }

    @Test
    public void stoppedTaskThatEndsLaterIsNotReportedAgain() throws Exception {
        // A script that does not heed Stop's interrupt and ends 2.5 s later, after Stop gave up.
        TaskNode[] t = scenario(new Object[] {BASIC + "ScriptTask", "execScript",
                new StringBuffer("long end = System.currentTimeMillis() + 2500; while (System.currentTimeMillis() < end) { }")},
                new Object[] {BASIC + "NullTask"});
        click("Debug");
        click("Start");
        click("Step Into");
        while (!messages(LogHandler.getMemoryLogRecords()).contains("ScriptTask[0]")) {
            Thread.sleep(50);
        }
        step("Stop");
        // The result is kept by identity, so the wait below notices when the script's late end
        // replaces it.
        Object stopped = info(t[0]).getResult();
        assertEquals(2, info(t[0]).getResult().getExecutionStatus());
        selectAndClick(t[1], null); // the user looks at another task meanwhile
        // Waits up to 10 s for the script to end and for a new result object to take the place of
        // the stopped one.
        for (long end = System.currentTimeMillis() + 10000; info(t[0]).getResult() == stopped; ) {
            assertTrue("script ends", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The selection must still be the task the user chose, t[1].
        EditorFixture.settle();
        // Its end is not reported as a second step, which would select the script again.
        assertSame(t[1], onEdt(() -> first(fx.editor.scenarioTreeControl, ScenarioTree.class).getSelectedNode()));
    }

    @Test
    public void runnerErrorPaths() throws Exception {
        // The root selected holds no scenario, so there is nothing to run.
        click("Debug");
        // Start is enabled with the root selected, but nothing runs, so Step Into stays disabled.
        selectAndClick((AbstractInfoNode) fx.editor.scenarioModel.getScenarioTreeModel().getRoot(), "Start");
        assertFalse(onEdt(() -> button("Step Into").isEnabled()));
        // A scenario without tasks: the root falls back to the first scenario, which has none.
        onEdt(() -> fx.editor.scenarioModel.getScenarioTreeModel().addDistributorNode(new TaskSequenceDistributorNode("empty")));
        // The answering thread must run before the click, since Start shows the message dialog.
        // The message stays null until the dialog has been found.
        AtomicReference<String> message = answer("OK");
        click("Start");
        assertEquals("The scenario has no task to run.", message.get());
        assertFalse(onEdt(() -> button("Step Into").isEnabled()));
        // Toggles debug mode off; the timeout part below turns it on again before starting.
        click("Debug");

        // A task over its Timeout.
        TaskNode[] t = scenario(new Object[] {BASIC + "ScriptTask", "execScript",
                new StringBuffer("Thread.sleep(3000);"), "Timeout", 200});
        // Debug is turned back on so Start runs the timeout scenario.
        click("Debug");
        click("Start");
        step("Step Into");
        // The sleep of 3000 ms exceeds the Timeout of 200 ms.
        assertTrue(result(), result().contains("Status: TIMEOUT"));
        assertTrue(log(), log().contains("Task timed out!"));
        // A timed-out task also gets status 2.
        assertEquals(2, info(t[0]).getResult().getExecutionStatus());
    }

    @Test
    public void examplesRunAsCustomTasks() throws Exception {
        // The examples' classes in a jar in the editor's extensions folder, loaded by its command.
        Path home = Files.createTempDirectory("editor-home");
        // The jar goes into an extensions folder under the temporary home that application.home
        // points to below.
        File jar = new File(Files.createDirectories(home.resolve("extensions")).toFile(), "examples.jar");
        // The examples' classes come from target/classes, so the test must run from the module
        // directory after compilation.
        Path classes = new File("target/classes").toPath();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
                Stream<Path> files = Files.walk(classes.resolve("examples"))) {
            // The stream is iterated through an Iterable, so the loop body may throw the
            // IOException of readAllBytes, which a lambda could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the classes folder and use "/" on every platform, as
                // jar entries require.
                out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
            }
        }
        // The old value is restored in finally, or the property is cleared if it was unset, so
        // later code does not see the temporary home.
        String oldHome = System.setProperty("application.home", home.toString());
        try {
            // Loading shows a dialog that this thread answers with OK; join waits for it.
            Thread ok = EditorFixture.pressInDialog("OK");
            fx.command("load-custom-tasks-command");
            ok.join();
        } finally {
            if (oldHome == null) {
                System.clearProperty("application.home");
            } else {
                System.setProperty("application.home", oldHome);
            }
        }

        // classNames and params are parallel: params[i] holds the name/value pairs for
        // classNames[i].
        String[] classNames = {"EchoTask", "EchoParmTask", "ParamTestTask", "jni.LoadJniLibTask", "jni.EchoParmJniTask"};
        Object[][] params = {{}, {"Message", "parm echo"}, {"intValue", 8}, {"libName", "echoparmjni"},
            {"Message", "native echo"}};
        // Added as a user adds them, from the task types tree (a type's clone named by its class).
        TaskNode[] t = onEdt(() -> {
            ScenarioTree tree = first(fx.editor.scenarioTreeControl, ScenarioTree.class);
            TaskSequenceDistributorNode s = fx.editor.scenarioModel.getScenarioTreeModel()
                    .addDistributorNode(new TaskSequenceDistributorNode("examples"));
            tree.setSelection(s);
            TreeModel types = first(fx.editor.taskTypesPanel, JTree.class).getModel();
            TaskNode[] nodes = new TaskNode[classNames.length];
            for (int i = 0; i < nodes.length; i++) {
                TaskNode type = null;
                // The whole types tree is searched depth-first, and the last node with that class
                // path wins.
                for (Enumeration<?> e = ((DefaultMutableTreeNode) types.getRoot()).depthFirstEnumeration(); e.hasMoreElements(); ) {
                    Object n = e.nextElement();
                    if (n instanceof TaskNode && ((TaskNode) n).getClassPath().equals(EXAMPLES + classNames[i])) {
                        type = (TaskNode) n;
                    }
                }
                assertNotNull(classNames[i] + " loaded", type);
                // Double-clicking a type adds its clone and selects it, which is how the new node
                // is read back.
                fx.editor.scenarioTreeControl.nodeDoubleClicked(type);
                nodes[i] = (TaskNode) tree.getSelectedNode();
            }
            // The scenario is selected again so that Start runs all its tasks.
            tree.setSelection(s);
            for (int i = 0; i < nodes.length; i++) {
                set(nodes[i], params[i]);
            }
            return nodes;
        });
        click("Debug");
        click("Start");
        // With no breakpoints set, Continue runs every task, and each must end with status 1.
        step("Continue");
        for (TaskNode node : t) {
            assertEquals(node.getName(), 1, info(node).getResult().getExecutionStatus());
        }
        assertTrue(result(), result().contains("Status: OK"));
        // ParamTestTask's string data shows in the result tab when its node is selected.
        selectAndClick(t[2], null);
        // The result tab follows the selection, so it now shows ParamTestTask's data.
        String data = result();
        assertTrue(data, data.contains("intValue: 8"));
    }

    /** One scenario of the given tasks ({class, parameter, value, ...}) in the editor's model, selected. */
    private TaskNode[] scenario(Object[]... tasks) throws Exception {
        return onEdt(() -> {
            ScenarioTreeModel m = fx.editor.scenarioModel.getScenarioTreeModel();
            TaskSequenceDistributorNode s = m.addDistributorNode(new TaskSequenceDistributorNode("scenario"));
            TaskNode[] nodes = new TaskNode[tasks.length];
            for (int i = 0; i < tasks.length; i++) {
                String cls = (String) tasks[i][0];
                // The node takes the simple class name. Introspection with the task class loader
                // creates its parameters, so set can find them by name.
                TaskNode node = new TaskNode(cls.substring(cls.lastIndexOf('.') + 1), "", cls, 1, "");
                TaskBeanInfoUtil.introspectTask(node, ScenarioModel.getTaskClassLoader());
                set(node, Arrays.copyOfRange(tasks[i], 1, tasks[i].length));
                // The node given back by the model is kept, so tests check the node that holds the
                // debugger's client data.
                nodes[i] = m.addTaskNode(s, node);
            }
            ScenarioTree tree = first(fx.editor.scenarioTreeControl, ScenarioTree.class);
            // The tree is expanded, and the scenario is selected last so Start runs it.
            tree.autoExpandTree();
            tree.setSelection(s);
            return nodes;
        });
    }

    private static void set(TaskNode node, Object[] params) {
        for (int i = 0; i < params.length; i += 2) {
            // params alternates parameter name and value, and each value is set directly on the
            // node's parameter.
            node.getTaskParameter((String) params[i]).setValue(params[i + 1]);
        }
    }

    /** Selects node in the scenario tree, then clicks the toolbar button (if any). */
    private void selectAndClick(AbstractInfoNode node, String button) throws Exception {
        onEdt(() -> {
            first(fx.editor.scenarioTreeControl, ScenarioTree.class).setSelection(node);
            return null;
        });
        if (button != null) {
            click(button);
        }
    }

    private AbstractButton button(String text) {
        return EditorFixture.find(toolBar, text);
    }

    private void click(String text) throws Exception {
        click(toolBar, text);
    }

    private static void click(Container c, String text) throws Exception {
        onEdt(() -> {
            AbstractButton b = EditorFixture.find(c, text);
            // Asserts the button is enabled before clicking, so a click the debugger would not
            // accept fails the test.
            assertTrue(text + " enabled", b.isEnabled());
            b.doClick();
            return null;
        });
    }

    /** Clicks and waits until the debugger is idle again (Start enabled). */
    private void step(String text) throws Exception {
        click(text);
        // Polls every 50 ms, fails after 20 s, and then lets the fixture settle before any checks.
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(() -> button("Start").isEnabled())) {
            assertTrue(text + " ends", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        EditorFixture.settle();
    }

    private static DebugInfo info(AbstractInfoNode node) {
        // The debugger keeps each node's DebugInfo as the node's client data, and tests read it
        // from there.
        return (DebugInfo) node.getClientData();
    }

    /** What the result tab shows, as "Status: OK Finished: ...". */
    private String result() throws Exception {
        return onEdt(() -> shown(first(debugPanel, BasicTaskResultPanel.class), new StringBuilder()).toString());
    }

    /** The texts of the labels and text fields below c, separated by blanks. */
    private static StringBuilder shown(Container c, StringBuilder sb) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel || child instanceof JTextComponent) {
                // Each text is followed by a blank. Labels and text components are not searched
                // further, while other containers are.
                sb.append(child instanceof JLabel ? ((JLabel) child).getText() : ((JTextComponent) child).getText()).append(' ');
            } else if (child instanceof Container) {
                shown((Container) child, sb);
            }
        }
        return sb;
    }

    private static String messages(LogRecord[] records) {
        StringBuilder sb = new StringBuilder();
        for (LogRecord r : records) {
            // One message per line, so a task's record can be found with contains.
            sb.append(r.getMessage()).append('\n');
        }
        return sb.toString();
    }

    private String log() throws Exception {
        return onEdt(() -> first(first(debugPanel, LogTextPanel.class), JTextComponent.class).getText());
    }

    /** The first component of that type in the editor's dialogs. */
    private <T> T inDialogs(Class<T> type) {
        // Only windows owned by the editor are searched; null if none holds such a component.
        for (Window w : fx.editor.getOwnedWindows()) {
            T t = first(w, type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Presses the button of the next option pane dialog and gives back the dialog's message. */
    private static AtomicReference<String> answer(String button) {
        AtomicReference<String> message = new AtomicReference<String>();
        // Polls every 50 ms for up to 10 s for a showing window that holds an option pane. It
        // records the pane's message and clicks the button on the event thread, since this thread
        // is not it.
        Thread t = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w.isShowing() ? first(w, JOptionPane.class) : null;
                    if (pane != null) {
                        message.set(String.valueOf(pane.getMessage()));
                        SwingUtilities.invokeLater(EditorFixture.find(pane, button)::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.start();
        return message;
    }

    /**
     * The search is depth-first over c's children; it gives the first component of that type, or
     * null if there is none.
     */
    static <T> T first(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = first((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
