/*
 * Drives the editor window through its commands and Swing components, as a user would, and checks
 * the scenario model and tree that result. Every Swing read or write goes through onEdt on the
 * event thread, while the test thread issues commands and polls. Modal dialogs are answered by
 * whenShown and choose. These start a watcher thread before the command that opens the dialog, and
 * the watcher works the dialog on the event thread once it shows. The all, first, node and names
 * helpers find components and tree nodes by type and name. Each test gets a fresh EditorFixture,
 * and close disposes every window afterwards.
 */
package com.brinoro.task.model.gui;

import static com.brinoro.task.model.gui.EditorFixture.onEdt;
import static com.brinoro.task.model.gui.EditorFixture.pressInDialog;
import static org.junit.Assert.*;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterComponent;
import com.brinoro.task.model.gui.scenariotree.ScenarioTree;
import com.brinoro.task.model.gui.tasktype.TaskTypesChooser;
import com.brinoro.task.model.inspect.TaskFileLoader;
import com.brinoro.task.runtime.ExecCondition;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's jobs, driven through its window as a user would: the task types, scenario files,
 * building scenarios, properties, the replace dialog and custom task types. Needs a display.
 */
public class EditorJobsTest {
    /**
     * JUnit creates this folder before each test and deletes it after, so saved scenarios and
     * extension archives never outlive a test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built anew in start for every test, so no test sees another's scenarios or selection.
     */
    EditorFixture f;

    @Before
    public void start() throws Exception {
        f = new EditorFixture();
    }

    @After
    public void close() throws Exception {
        // Disposes on the event thread every window still open, including choosers or dialogs left
        // by a failed test, so the next test starts with none.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /**
     * Depth-first search in component order. A match is listed before anything inside it, and
     * matches nested in a match are found too.
     */
    static <T> List<T> all(Container c, Class<T> cls) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child)) {
                found.add(cls.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, cls));
            }
        }
        return found;
    }

    /**
     * Takes the first element of an empty list when nothing matches, which throws
     * IndexOutOfBoundsException.
     */
    static <T> T first(Container c, Class<T> cls) {
        return all(c, cls).get(0);
    }

    /** The first node of that name (or text) at or below root, or null. */
    static DefaultMutableTreeNode node(Object root, String name) {
        // The preorder walk visits a node before its children and an earlier sibling's whole
        // subtree before the next sibling. Model nodes are compared by getName, and other tree
        // nodes, such as group nodes, by toString.
        for (Enumeration<?> e = ((DefaultMutableTreeNode) root).preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (name.equals(n instanceof AbstractInfoNode ? ((AbstractInfoNode) n).getName() : n.toString())) {
                return n;
            }
        }
        return null;
    }

    /** The names of the children of n, comma separated. */
    static String names(TreeNode n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n.getChildCount(); i++) {
            // Every child must be an AbstractInfoNode. Children NullTask and SleepTask give
            // "NullTask,SleepTask", and no children give "".
            b.append(i > 0 ? "," : "").append(((AbstractInfoNode) n.getChildAt(i)).getName());
        }
        return b.toString();
    }

    /** Selects nodes in a tree, as clicks (with ctrl) do. */
    static void select(JTree tree, TreeNode... nodes) throws Exception {
        // Setting all paths at once replaces the whole selection, as a ctrl-click series ending on
        // these nodes would.
        onEdt(() -> {
            TreePath[] paths = new TreePath[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                paths[i] = new TreePath(((DefaultMutableTreeNode) nodes[i]).getPath());
            }
            tree.setSelectionPaths(paths);
            return null;
        });
    }

    /** Waits, on another thread, for a dialog of that title to show, then works it on the event thread. */
    static void whenShown(String title, Consumer<JDialog> work) {
        // Polls every 50 ms for up to 10 s. After that the thread just ends, and the test then
        // fails or hangs where it waits for the dialog's effect.
        new Thread(() -> {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                        // Only the first matching dialog is handled, then the thread returns.
                        // invokeLater still runs while a modal dialog is up, because the dialog
                        // keeps pumping the event queue.
                        SwingUtilities.invokeLater(() -> {
                            try {
                                work.accept((JDialog) w);
                            } finally {
                                w.dispose(); // a failed step leaves no modal dialog behind
                            }
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /** Answers the file chooser of that title with file. */
    static void choose(String title, File file) {
        // approveSelection closes the chooser as the approve button does, with the file set just
        // before as its answer.
        whenShown(title, d -> {
            JFileChooser chooser = first(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits until condition, checked on the event thread, holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the clock, so a condition that already holds returns at
        // once. Otherwise it is rechecked every 50 ms and fails with "timed out" after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !onEdt(condition);) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    ScenarioTree scenarioTree() {
        return first(f.editor.scenarioTreeControl, ScenarioTree.class);
    }

    JTree jtree() {
        return first(scenarioTree(), JTree.class);
    }

    TaskSequenceRootNode root() {
        return (TaskSequenceRootNode) f.editor.scenarioModel.getScenarioTreeModel().getRoot();
    }

    /** A scenario with a sequence of the given task types, made with the toolbar and the chooser. */
    TaskSequenceNode scenarioWith(String... types) throws Exception {
        // The commands act on the current selection in this order. The last create opens the task
        // types chooser, which is looked up below as a showing TaskTypesChooser frame.
        select(jtree(), root());
        f.command("create-command");
        f.command("create-task-sequence-command");
        f.command("create-command");
        // Throws NoSuchElementException when no chooser frame is showing.
        Frame chooser = onEdt(() -> Arrays.stream(Frame.getFrames()).filter(fr -> fr instanceof TaskTypesChooser && fr.isShowing())
                .findFirst().get());
        JTree typesTree = first(chooser, JTree.class);
        for (String type : types) {
            // Each named type is selected and added in turn, so a repeated name such as
            // "SleepTask","SleepTask" adds two tasks.
            select(typesTree, node(typesTree.getModel().getRoot(), type));
            onEdt(() -> {
                EditorFixture.find(chooser, "Add").doClick();
                return null;
            });
        }
        onEdt(() -> {
            EditorFixture.find(chooser, "Close").doClick();
            return null;
        });
        // The new scenario is the last child of the root, and its sequence is that scenario's
        // first child.
        return (TaskSequenceNode) root().getLastChild().getChildAt(0);
    }

    void tab(Component panel) throws Exception {
        onEdt(() -> {
            f.editor.tabs.setSelectedComponent(panel);
            return null;
        });
    }

    /** Saves through File > Save As, answering the file chooser and what to save. */
    void saveAs(File file) throws Exception {
        // Both answers are queued before the command, because Save As shows its chooser and then
        // the dialog about what to save. The wait ends when the window title ends with the file
        // name, e.g. "two.xml".
        choose("Save", file);
        pressInDialog("OK");
        f.command("file-save-as-command");
        waitFor(() -> f.editor.getTitle().endsWith(file.getName()));
    }

    /** Opens a file through File > Open, when nothing is to be saved first. */
    void open(File file, int scenarios) throws Exception {
        // file-new comes first so that Open has nothing unsaved to ask about. The load counts as
        // done once the root holds the expected number of scenarios.
        f.command("file-new-command");
        choose("Open", file);
        f.command("file-open-command");
        waitFor(() -> root().getChildCount() == scenarios);
    }

    @Test
    public void windowListsSystemTaskTypesByGroup() throws Exception {
        // The types tree is taken inside onEdt, and its nodes are then read in a second
        // event-thread call.
        JTree types = onEdt(() -> {
            // The scenario tree starts with its root selected, ready for New.
            assertEquals(root(), jtree().getSelectionPath().getLastPathComponent());
            assertTrue(f.editor.actionManager.getAction("create-command").isEnabled());
            f.editor.tabs.setSelectedComponent(f.editor.taskTypesPanel);
            first(f.editor.taskTypesPanel, JCheckBox.class).doClick(); // "Show packages"
            return first(f.editor.taskTypesPanel, JTree.class);
        });
        onEdt(() -> {
            DefaultMutableTreeNode system = node(types.getModel().getRoot(), "System tasks");
            assertEquals("SleepTask", ((TaskNode) node(system, "Basic").getFirstChild()).getName());
            assertNotNull(node(node(system, "File"), "FileCreateTask"));
            assertNotNull(node(node(system, "HTTP"), "HttpGetTask"));
            // Sums the tasks of every group. The total must equal the count of system task types,
            // so every listed group holds tasks and no group node is itself a task.
            int tasks = 0;
            for (int i = 0; i < system.getChildCount(); i++) {
                TreeNode group = system.getChildAt(i);
                assertFalse(group + " is no group", group instanceof TaskNode);
                // The first task of each group must be visible, which needs every group expanded.
                assertTrue(types.isVisible(new TreePath(((DefaultMutableTreeNode) group.getChildAt(0)).getPath())));
                tasks += group.getChildCount();
            }
            assertEquals(ScenarioModel.getSystemTaskTypes().size(), tasks);
            return null;
        });
    }

    @Test
    public void scenarioFilesAreSavedOpenedImportedAndReopened() throws Exception {
        // Saves one scenario with a task, adds a second and plain-saves, then opens, imports and
        // reopens from the recent-files menu. Counts are 2, then 4 after the import, then 2.
        File file = new File(tmp.getRoot(), "two.xml");
        scenarioWith("NullTask");
        saveAs(file);
        select(jtree(), root());
        f.command("create-command");
        String second = ((AbstractInfoNode) root().getLastChild()).getName();
        f.command("file-save-command"); // to the current file, without asking
        // Reads the saved bytes as UTF-8 and waits until they contain the second scenario's name,
        // which proves the plain save wrote to the same file.
        waitFor(() -> new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(second));

        open(file, 2);
        // The first scenario's sequence still holds only NullTask after the round trip.
        assertEquals("NullTask", names(root().getFirstChild().getChildAt(0)));
        choose("Import", file);
        pressInDialog("OK");
        f.command("file-import-command");
        // Importing the same two-scenario file adds its scenarios to the two already open.
        waitFor(() -> root().getChildCount() == 4);

        f.command("file-new-command");
        assertEquals(0, root().getChildCount());
        onEdt(() -> {
            // The recent-files menu is found by component name in the first menu. Its first item
            // must be this file, and clicking it reopens the file.
            JMenu recent = (JMenu) Arrays.stream(f.editor.getJMenuBar().getMenu(0).getMenuComponents())
                    .filter(m -> "recent-files-menu".equals(m.getName())).findFirst().get();
            assertEquals(file.getPath(), recent.getItem(0).getText());
            recent.getItem(0).doClick();
            return null;
        });
        waitFor(() -> root().getChildCount() == 2);
    }

    @Test
    public void openKeepsUnsavedScenariosWhenTheirSaveIsCancelled() throws Exception {
        // Answers are queued in the order the editor asks: save changes Yes, the Save chooser with
        // first.xml, then Cancel on the save configuration dialog.
        File file = new File(tmp.getRoot(), "one.xml");
        scenarioWith("NullTask");
        saveAs(file);
        select(jtree(), root());
        f.command("create-command"); // unsaved: two scenarios now
        choose("Open", file);
        whenShown("Save changes", d -> EditorFixture.find(d, "Yes").doClick());
        choose("Save", new File(tmp.getRoot(), "first.xml"));
        whenShown("Save configuration", d -> EditorFixture.find(d, "Cancel").doClick());
        f.command("file-open-command");
        EditorFixture.settle();
        // Nothing was saved, so nothing was opened in place of the edits.
        assertEquals(2, root().getChildCount());
        assertFalse(new File(tmp.getRoot(), "first.xml").exists());
    }

    /** Drags a node of the scenario tree onto another with the mouse. */
    void drag(TreeNode from, TreeNode to) throws Exception {
        // Screen points are computed on the event thread: 10 px into each row and at its vertical
        // middle. A row at y 40 with height 20 is pressed at o.y + 50.
        Point[] p = onEdt(() -> {
            Point o = jtree().getLocationOnScreen();
            Point[] points = new Point[2];
            for (int i = 0; i < 2; i++) {
                Rectangle r = jtree().getPathBounds(new TreePath(((DefaultMutableTreeNode) (i == 0 ? from : to)).getPath()));
                points[i] = new Point(o.x + r.x + 10, o.y + r.y + r.height / 2);
            }
            return points;
        });
        // The robot moves in ten equal steps, e.g. x from 100 to 200 through 110, 120 …, so the
        // tree gets a series of drag motions between press and release, not one jump. There is a
        // 20 ms pause after each event.
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(p[0].x, p[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(p[0].x + (p[1].x - p[0].x) * i / 10, p[0].y + (p[1].y - p[0].y) * i / 10);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits for the robot's events to be processed, then for the editor to settle, before the
        // caller checks the tree.
        robot.waitForIdle();
        EditorFixture.settle();
    }

    @Test
    public void scenariosAreBuiltCutCopiedPastedDraggedAndMoved() throws Exception {
        TaskSequenceNode sequence = scenarioWith("NullTask", "SleepTask");
        AbstractInfoNode scenario = (AbstractInfoNode) sequence.getParent();
        assertTrue(scenario.getName().startsWith("Scenario"));
        assertEquals("NullTask,SleepTask", names(sequence));

        select(jtree(), sequence.getChildAt(0));
        f.command("copy-command");
        select(jtree(), sequence);
        // With the sequence itself selected, the copied task is appended at its end.
        f.command("paste-command");
        assertEquals("NullTask,SleepTask,NullTask", names(sequence));
        select(jtree(), sequence.getChildAt(1));
        f.command("cut-command");
        assertEquals("NullTask,NullTask", names(sequence));
        select(jtree(), sequence.getChildAt(0));
        f.command("paste-command"); // after the selected task
        assertEquals("NullTask,SleepTask,NullTask", names(sequence));
        select(jtree(), sequence.getChildAt(1));
        // Moving SleepTask up from index 1 puts it first. The two moves down then take it to the
        // last place.
        f.command("move-up-command");
        assertEquals("SleepTask,NullTask,NullTask", names(sequence));
        f.command("move-down-command");
        f.command("move-down-command");
        assertEquals("NullTask,NullTask,SleepTask", names(sequence));

        // Dropping the last task onto the scenario moves it out of the sequence and after the
        // sequence among the scenario's children.
        drag(sequence.getChildAt(2), scenario);
        assertEquals("NullTask,NullTask", names(sequence));
        assertEquals(sequence.getName() + ",SleepTask", names(scenario));

        TreePath sequencePath = new TreePath(sequence.getPath());
        f.command("tree-collapse-command");
        assertFalse(jtree().isExpanded(sequencePath));
        f.command("tree-expand-command");
        assertTrue(jtree().isExpanded(sequencePath));

        // Two sequence instances in all (scenario, sequence) running three tasks; one task selected.
        select(jtree(), sequence.getChildAt(0));
        List<String> labels = all(scenarioTree(), JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
        // The three labels after "Task instances: " hold the totals, the selected label and the
        // selected counts, in component order.
        int metrics = labels.indexOf("Task instances: ");
        assertEquals(Arrays.asList("1/3", "Selected: ", "0/1"), labels.subList(metrics + 1, metrics + 4));

        // Active flag: only the selected scenario of two.
        select(jtree(), root());
        f.command("create-command");
        select(jtree(), scenario);
        // Called directly on the control, not through a command, with only the first scenario
        // selected.
        f.editor.scenarioTreeControl.setActiveFlagForSelection();
        assertTrue(((com.brinoro.task.model.TaskSequenceDistributorNode) scenario).isActive());
        assertFalse(((com.brinoro.task.model.TaskSequenceDistributorNode) root().getLastChild()).isActive());

        // Behind another tab the tree's own commands are off, so they cannot edit the hidden tree.
        f.command("copy-command");
        // After a copy, paste is on while the tree's tab is shown. Switching tabs turns it and
        // copy off, and switching back turns paste on again.
        assertTrue(f.editor.actionManager.getAction("paste-command").isEnabled());
        tab(f.editor.taskTypesPanel);
        EditorFixture.settle(); // the tab's hidden event comes queued
        assertFalse(f.editor.actionManager.getAction("copy-command").isEnabled());
        assertFalse(f.editor.actionManager.getAction("paste-command").isEnabled());
        tab(f.editor.scenarioTreeControl);
        EditorFixture.settle();
        assertTrue(f.editor.actionManager.getAction("paste-command").isEnabled());
    }

    /** The parameter component of that parameter name in the properties view. */
    TaskParameterComponent parameter(String name) {
        // Only showing components count, because hidden property panels can hold parameters of the
        // same name.
        for (TaskParameterComponent c : all(scenarioTree(), TaskParameterComponent.class)) {
            if (((Component) c).isShowing() && name.equals(c.getTaskParameter().getName())) {
                return c;
            }
        }
        throw new AssertionError("no parameter " + name);
    }

    @Test
    public void propertiesAreEditedAndKeptOnSave() throws Exception {
        TaskSequenceNode sequence = scenarioWith("SleepTask");
        select(jtree(), sequence);
        onEdt(() -> {
            // The properties panel is the parent of the first showing combo box. Its first combo's
            // editable field takes the instance count 5, checked after the reload below.
            Container panel = (Container) all(scenarioTree(), JComboBox.class).stream().filter(Component::isShowing)
                    .findFirst().get().getParent();
            ((JTextField) ((JComboBox<?>) first(panel, JComboBox.class)).getEditor().getEditorComponent()).setText("5");
            all(panel, JRadioButton.class).get(2).doClick(); // "Expression"
            // The first enabled, empty text field after choosing Expression takes the condition
            // text.
            all(panel, JTextField.class).stream().filter(t -> t.isEnabled() && t.getText().isEmpty()).findFirst().get()
                    .setText("${count} < 3");
            return null;
        });
        select(jtree(), sequence.getChildAt(0));
        onEdt(() -> {
            first((Container) parameter("sleepTime"), JTextComponent.class).setText("250");
            // One click flips the check box, and the reload below expects the value false.
            first((Container) parameter("ReportResult"), JCheckBox.class).doClick();
            return null;
        });
        // Saved right after the edit, with the task still selected.
        File file = new File(tmp.getRoot(), "props.xml");
        saveAs(file);

        open(file, 1);
        // Every edit is read back from the reopened file: count, condition, sleep time and the
        // check box.
        TaskSequenceNode loaded = (TaskSequenceNode) root().getFirstChild().getChildAt(0);
        assertEquals(5, loaded.getNoOfInstances());
        assertEquals("${count} < 3", loaded.getExecCondition().getValue());
        assertNotSame(ExecCondition.NONE, loaded.getExecCondition());
        TaskNode task = (TaskNode) loaded.getChildAt(0);
        assertEquals("250", String.valueOf(task.getTaskParameter("sleepTime").getValue()));
        assertEquals(Boolean.FALSE, task.getTaskParameter("ReportResult").getValue());
    }

    /** Replaces in the parameter of that display name; combos gives the old and new combo indexes, if any. */
    void replace(String parameter, String newValue, int... combos) throws Exception {
        // Two dialogs are answered in order: the parameter dialog, then the confirmation titled
        // "Replace". Rows are matched on the display name in column 1, and the last matching row
        // stays selected.
        whenShown("Replace task parameters", d -> {
            JTable table = first(d, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (parameter.equals(table.getValueAt(row, 1))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            List<JComboBox> shown = all(d, JComboBox.class).stream().filter(Component::isShowing).collect(Collectors.toList());
            // The combos values are applied in order to the showing combo boxes, e.g. 2, 1 set the
            // first to index 2 and the second to index 1.
            for (int i = 0; i < combos.length; i++) {
                shown.get(i).setSelectedIndex(combos[i]);
            }
            // The reduce keeps the last showing text field, which gets the new value.
            all(d, JTextField.class).stream().filter(Component::isShowing).reduce((a, b) -> b).get().setText(newValue);
            EditorFixture.find(d, "OK").doClick();
        });
        whenShown("Replace", d -> EditorFixture.find(d, "OK").doClick());
        // Off the event thread, so a replace that never ends fails here and leaves the window usable.
        Thread run = new Thread(() -> f.editor.actionManager.getAction("replace-task-parameters-command").actionPerformed(null));
        run.setDaemon(true);
        run.start();
        // Waits up to 10 s for the replace thread. If it is still alive, the assertion fails with
        // "replace did not end".
        run.join(10000);
        assertFalse("replace did not end", run.isAlive());
    }

    @Test
    public void replaceDialogChangesParameterOfSelectedTasks() throws Exception {
        // The selected sequence holds two SleepTasks, one NullTask and one ErrorTask, so only the
        // two tasks at indexes 0 and 1 have a sleep time to change.
        TaskSequenceNode sequence = scenarioWith("SleepTask", "SleepTask", "NullTask", "ErrorTask");
        select(jtree(), sequence);
        replace("Sleep Time", "42");
        for (int i = 0; i < 2; i++) {
            assertEquals("42", String.valueOf(((TaskNode) sequence.getChildAt(i)).getTaskParameter("sleepTime").getValue()));
        }
        // A substring replace with an empty old value changes nothing.
        replace("Error Message", "x", 2, 1);
        assertEquals("This task is supposed to fail", ((TaskNode) sequence.getChildAt(3)).getTaskParameter("errorMessage").getValue());
    }

    @Test
    public void customTaskTypesLoadReloadAndAreRemoved() throws Exception {
        // The compiled test classes folder is the code source location of TaskFileLoader. Every
        // .class file under examples/tasks is copied into one archive in the extensions folder.
        File classes = new File(TaskFileLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File extensions = tmp.newFolder("extensions");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(extensions, "examples.jar")))) {
            for (File c : new File(classes, "examples/tasks").listFiles((dir, name) -> name.endsWith(".class"))) {
                jar.putNextEntry(new JarEntry("examples/tasks/" + c.getName()));
                jar.write(Files.readAllBytes(c.toPath()));
            }
        }
        Files.write(new File(extensions, "bogus.jar").toPath(), "no zip".getBytes()); // skipped
        // Points application.home at the temporary folder that holds the extensions folder.
        System.setProperty("application.home", tmp.getRoot().getPath());
        tab(f.editor.taskTypesPanel);
        AtomicReference<Object> summary = new AtomicReference<Object>();
        // Keeps the summary dialog's message so the test thread can check its text after the
        // dialog is gone.
        whenShown("Task types loaded", d -> summary.set(first(d, JOptionPane.class).getMessage()));
        f.command("load-custom-tasks-command");
        waitFor(() -> summary.get() != null);
        // Counted over the archives and the classes folder, not the last source only.
        assertTrue(summary.get().toString(), summary.get().toString().startsWith("Classes read: 6\nTask types loaded: 3"));
        JTree types = first(f.editor.taskTypesPanel, JTree.class);
        DefaultMutableTreeNode custom = onEdt(() -> node(types.getModel().getRoot(), "Custom tasks"));
        assertEquals("EchoParmTask,EchoTask,ParamTestTask", names(custom));

        f.command("reload-current-tasks-command");
        DefaultMutableTreeNode reloaded = onEdt(() -> node(types.getModel().getRoot(), "Custom tasks"));
        // Reloading builds a new Custom tasks node holding the same three types.
        assertNotSame(custom, reloaded);
        assertEquals("EchoParmTask,EchoTask,ParamTestTask", names(reloaded));

        // A type in use is removed once the user agrees, and its tasks leave the scenarios.
        tab(f.editor.scenarioTreeControl);
        TaskSequenceNode sequence = scenarioWith("EchoTask", "NullTask");
        tab(f.editor.taskTypesPanel);
        // Child 1 of the reloaded group is EchoTask. Cut on the types tree asks to remove it, and
        // Yes is queued beforehand.
        select(types, reloaded.getChildAt(1));
        whenShown("Remove task type", d -> EditorFixture.find(d, "Yes").doClick());
        f.command("cut-command");
        assertEquals("EchoParmTask,ParamTestTask", names(reloaded));
        // Two custom types are left, and EchoTask no longer appears in the scenario's sequence.
        assertEquals(2, f.editor.scenarioModel.getCustomTaskTypes().size());
        assertEquals("NullTask", names(sequence));
    }
}
