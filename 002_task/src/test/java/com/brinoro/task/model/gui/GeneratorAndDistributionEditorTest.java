/*
 * Tests generators and distributions in the running editor, skipped without a display. Actions
 * that open modal dialogs are queued with invokeLater, so the test thread can go on, find the
 * dialog with dialog() and work it through onEdt. Fields are found by their tool tips, read from
 * the same I18N texts the editor uses. The kinds table drives the generator test: create, edit and
 * test each kind, bind it to a check task's value, then compare the debug run's values with the
 * same patterns. The distribution test sets linear distributions on two scenarios and checks the
 * chart maxima and their summed summary.
 */
package com.brinoro.task.model.gui;

import static com.brinoro.task.model.gui.EditorFixture.find;
import static com.brinoro.task.model.gui.EditorFixture.onEdt;
import static org.junit.Assert.*;

import com.brinoro.task.datasource.dsimpl.CalendarDataSourcePropertyEditor;
import com.brinoro.task.datasource.dsimpl.CivicRegNumberSEDataSourcePropertyEditor;
import com.brinoro.task.datasource.dsimpl.ConstantDataSourcePropertyEditor;
import com.brinoro.task.datasource.dsimpl.CounterDataSourcePropertyEditor;
import com.brinoro.task.datasource.dsimpl.FileDataSourcePropertyEditor;
import com.brinoro.task.datasource.dsimpl.ListDataSourcePropertyEditor;
import com.brinoro.task.datasource.dsimpl.OrgRegNumberSEDataSourcePropertyEditor;
import com.brinoro.task.datasource.gui.DataSourceComboBox;
import com.brinoro.task.datasource.gui.DataSourceEditor;
import com.brinoro.task.datasource.gui.ElementComboBox;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.distribution.DistributionParameter;
import com.brinoro.task.distribution.LinearHandler;
import com.brinoro.task.distribution.gui.DistributionEditor;
import com.brinoro.task.distribution.gui.DistributionSummaryView;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.gui.debug.DebugInfo;
import com.brinoro.task.model.gui.objectprops.DistributionSummaryPanel;
import com.brinoro.task.model.gui.objectprops.TaskParameterPanel;
import com.brinoro.task.model.gui.objectprops.TaskSequenceRootObjectPanel;
import com.brinoro.task.model.gui.objectprops.paramcomp.ParameterButton;
import com.brinoro.task.model.gui.scenariotree.ScenarioTree;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.tasks.basic.CheckValueTask;
import com.klg.jclass.chart.JCChart;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import se.pureit.util.i18n.I18N;

/**
 * Jobs 8 and 9 in the running editor: parameter generators created, edited, tested and chosen for
 * task parameters, whose values reach the tasks in a debug run; a scenario's load distribution
 * edited with its chart, and the summary of all distributions. Needs a display (xvfb-run).
 */
public class GeneratorAndDistributionEditorTest {

    private EditorFixture f;

    @Before
    public void start() throws Exception {
        // Assume marks the tests as skipped, not failed, on a headless machine.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        f = new EditorFixture();
    }

    @After
    public void close() {
        // Disposes every remaining window, including a dialog a failed step left open.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /** The showing modal dialog, waited for after its opening was queued on the event thread. */
    private static JDialog dialog() throws Exception {
        // Polls up to 200 times 50 ms, i.e. 10 s. It returns the first showing dialog of any
        // title, so only one dialog should be up at a time.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The first showing component of that class in the editor. */
    private <T extends Component> T showing(Class<T> cls) {
        // Throws NoSuchElementException when nothing of that class is showing.
        return all(f.editor, cls).stream().filter(Component::isShowing).findFirst().get();
    }

    /**
     * Depth-first search in component order. It finds components inside matches too.
     */
    private static <T> List<T> all(Container c, Class<T> cls) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child))
                found.add(cls.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, cls));
        }
        return found;
    }

    /** Puts text into the field that carries the tool tip, as a user types or picks it. */
    private static void type(Container c, String toolTip, String text) {
        // Labels can carry the same tool tip as their field and are skipped. A combo box gets the
        // text as its selected item. Any other match is descended through first children until a
        // text component, e.g. a panel wrapping a field.
        for (Component child : all(c, JComponent.class)) {
            if (toolTip.equals(((JComponent) child).getToolTipText()) && !(child instanceof JLabel)) {
                if (child instanceof JComboBox) {
                    ((JComboBox) child).setSelectedItem(text);
                    return;
                }
                while (!(child instanceof JTextComponent))
                    child = ((Container) child).getComponent(0);
                ((JTextComponent) child).setText(text);
                return;
            }
        }
        fail("no field " + toolTip);
    }

    private static String tip(Class<?> texts, String key) {
        // Tool tips and button texts come from I18N resources looked up by class and key, so the
        // tests follow the editor's own texts.
        return I18N.getString(texts, key);
    }

    private void select(AbstractInfoNode... nodes) throws Exception {
        JTree tree = all(f.editor.scenarioTreeControl, JTree.class).get(0);
        onEdt(() -> {
            tree.setSelectionPaths(Arrays.stream(nodes).map(n -> new TreePath(n.getPath())).toArray(TreePath[]::new));
            return null;
        });
    }

    private AbstractInfoNode root() {
        return (AbstractInfoNode) f.editor.scenarioModel.getScenarioTreeModel().getRoot();
    }

    /** Generator kinds as the create panel lists them, their edits (tool tip, text) and values. */
    private static Object[][] kinds(File csv) {
        // Each row gives the kind as listed, a pattern its whole test value must match, and tool
        // tip and text pairs to enter. For example, Counter with start 5 and format 000 gives
        // "005". File reads the csv with separator ";", and its test value must be "b1".
        Class<?> counter = CounterDataSourcePropertyEditor.class, calendar = CalendarDataSourcePropertyEditor.class;
        return new Object[][] {
            {"Counter", "005", new String[] {tip(counter, "counter.start.desc"), "5", tip(counter, "counter.format.desc"), "000"}},
            {"Calendar", "2024-01-30", new String[] {tip(calendar, "calendar.format.desc"), "yyyy-MM-dd",
                    tip(calendar, "calendar.start.desc"), "2024-01-30"}},
            {"File", "b1", new String[] {tip(FileDataSourcePropertyEditor.class, "file.path.desc"), csv.getPath(),
                    tip(FileDataSourcePropertyEditor.class, "file.separator.desc"), ";"}},
            {"List", "x", new String[] {tip(ListDataSourcePropertyEditor.class, "list.data.desc"), "x,y"}},
            {"Constant", "abc", new String[] {tip(ConstantDataSourcePropertyEditor.class, "constant.value.desc"), "abc"}},
            {"Unique", "[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}", new String[0]},
            {"CivicRegNumberSE", "\\d{10}", new String[] {tip(CivicRegNumberSEDataSourcePropertyEditor.class,
                    "civic.format.desc"), "yyMMddnnnn"}},
            {"OrgRegNumberSE", "5\\d[2-9]\\d{3}-\\d{4}", new String[] {tip(OrgRegNumberSEDataSourcePropertyEditor.class,
                    "org.group.desc"), "5"}},
        };
    }

    @Test
    public void generatorsAreMadeTestedAndReachTasksInADebugRun() throws Exception {
        File csv = File.createTempFile("generator", ".csv");
        csv.deleteOnExit();
        // Two lines of two columns each, separated by ";", for the File generator.
        Files.write(csv.toPath(), "a1;b1\na2;b2\n".getBytes());
        Object[][] kinds = kinds(csv);
        DataSourceEditor editor = f.editor.dataSourceEditor;
        onEdt(() -> {
            f.editor.tabs.setSelectedComponent(editor);
            return null;
        });
        for (int k = 0; k < kinds.length; k++) {
            String kind = (String) kinds[k][0];
            // created in the create panel
            SwingUtilities.invokeLater(() -> f.editor.actionManager.getAction("create-command").actionPerformed(null));
            JDialog create = dialog();
            onEdt(() -> {
                // Selects the entry whose text equals the kind, then Add creates the generator and
                // shows it in the property editor.
                JList types = all(create, JList.class).get(0);
                for (int i = 0; i < types.getModel().getSize(); i++)
                    if (kind.equals(types.getModel().getElementAt(i).toString()))
                        types.setSelectedIndex(i);
                find(create, "Add").doClick();
                return null;
            });
            // edited in its property editor: renamed G<k>, its own fields set
            String[] edits = (String[]) kinds[k][2];
            String name = "G" + k;
            onEdt(() -> {
                // The name field is found by its help tool tip, so generator k is named G plus k,
                // e.g. G2 for File.
                type(editor, tip(DataSourceEditor.class, "propertyEditor.datasourceName.help"), name);
                for (int i = 0; i < edits.length; i += 2)
                    type(editor, edits[i], edits[i + 1]);
                if (kind.equals("File"))
                    find(editor, tip(FileDataSourcePropertyEditor.class, "file.preview.button")).doClick();
                return null;
            });
            // tested in its test panel, which applies the edits first
            SwingUtilities.invokeLater(() -> find(editor, tip(DataSourceEditor.class, "startTest")).doClick());
            JDialog test = dialog();
            String result = onEdt(() -> {
                for (ElementComboBox element : all(test, ElementComboBox.class))
                    element.setSelectedIndex(1); // only a file has elements
                find(test, tip(DataSourceEditor.class, "dataSourceTestPanel.testBtn.title")).doClick();
                // The result is read from the first text field that cannot be edited.
                String r = all(test, JTextField.class).stream().filter(t -> !t.isEditable()).findFirst().get().getText();
                find(test, tip(DataSourceEditor.class, "dataSourceTestPanel.cancelBtn.title")).doClick();
                return r;
            });
            // String.matches needs the whole value to match, so "0005" fails the Counter pattern.
            assertTrue(kind + ": " + result, result.matches((String) kinds[k][1]));
        }
        List<String> names = new ArrayList<String>();
        for (Object ds : f.editor.scenarioModel.getDataSourceModel().getDataSources())
            names.add(((DataSource) ds).getName());
        // One generator per kind, eight in all. Spot checks of G0, G2 and G7 show the renames
        // took.
        assertEquals(8, names.size());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("G0", "G2", "G7")));

        // a scenario of check tasks, each one's Value chosen from a generator in its chooser
        onEdt(() -> {
            f.editor.tabs.setSelectedComponent(f.editor.scenarioTreeControl);
            return null;
        });
        select(root());
        f.command("create-scenario-command");
        TaskNode type = null;
        // Finds the system type whose class path is CheckValueTask; the last match is kept.
        for (Object t : ScenarioModel.getSystemTaskTypes())
            if (((TaskNode) t).getClassPath().equals(CheckValueTask.class.getName()))
                type = (TaskNode) t;
        TaskNode checkType = type;
        AbstractInfoNode scenario = (AbstractInfoNode) root().getChildAt(0);
        for (int k = 0; k < kinds.length; k++) {
            String name = "G" + k;
            onEdt(() -> {
                // Each double-click on the type is expected to add one check task to the scenario,
                // eight in all, as checked after the loop.
                f.editor.scenarioTreeControl.nodeDoubleClicked(checkType);
                return null;
            });
            TaskParameterPanel value = onEdt(() -> all(f.editor, TaskParameterPanel.class).stream()
                    .filter(p -> p.isShowing() && p.getTaskParameter().getName().equals("value")).findFirst().get());
            ParameterButton button = onEdt(() -> {
                f.editor.validate(); // the chooser's button is in sight, not pushed off by the field
                ParameterButton b = all(value, ParameterButton.class).get(0);
                Rectangle r = SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), f.editor);
                // The chooser button's right edge, converted to editor coordinates, must lie
                // within the editor's width.
                assertTrue(r.toString(), r.x + r.width <= f.editor.getWidth());
                return b;
            });
            // Queued, because the chooser opens as a modal dialog.
            SwingUtilities.invokeLater(button::doClick);
            JDialog chooser = dialog();
            onEdt(() -> {
                DataSourceComboBox sources = all(chooser, DataSourceComboBox.class).get(0);
                for (int i = 0; i < sources.getItemCount(); i++)
                    if (((DataSource) sources.getItemAt(i)).getName().equals(name))
                        sources.setSelectedIndex(i);
                ElementComboBox elements = all(chooser, ElementComboBox.class).get(0);
                // The element combo is enabled only for a generator with elements, here the File
                // one, whose index 1 is chosen.
                if (elements.isEnabled())
                    elements.setSelectedIndex(1);
                find(chooser, tip(DataSourceEditor.class, "parameterGenerator.ok")).doClick();
                return null;
            });
            // The value becomes a reference to the generator, e.g. "$G0.getNext", or
            // "$G2.Column1.getNext" for the File one.
            assertTrue(onEdt(() -> value.getValue().toString()).matches("\\$" + name + "(\\.Column1)?\\.getNext"));
        }
        assertEquals(8, scenario.getChildCount());

        // the debugger runs the scenario: each task got its generator's value
        select((AbstractInfoNode) scenario.getChildAt(0));
        onEdt(() -> {
            find(f.editor, "Debug").doClick();
            find(f.editor, "Start").doClick();
            find(f.editor, "Continue").doClick();
            return null;
        });
        for (int k = 0; k < kinds.length; k++) {
            TreeNode task = scenario.getChildAt(k);
            DebugInfo di = null;
            // For each task, polls up to 200 times 50 ms for debug info in its client data that
            // carries a result.
            for (int i = 0; i < 200 && (di == null || di.getResult() == null); i++) {
                Thread.sleep(50);
                di = onEdt(() -> (DebugInfo) ((AbstractInfoNode) task).getClientData());
            }
            // ran, its result not reported (the task's default)
            assertEquals(BasicTaskResult.STATUS_OK_IGNORE, di.getResult().getExecutionStatus());
            // The value the task actually ran with must match the same pattern as in the test
            // panel.
            String got = ((CheckValueTask) di.getTaskExecNode().getTask()).getValue();
            assertTrue(kinds[k][0] + ": " + got, got.matches((String) kinds[k][1]));
        }
    }

    @Test
    public void distributionIsEditedWithItsChartAndSummed() throws Exception {
        select(root());
        f.command("create-scenario-command");
        select(root());
        f.command("create-scenario-command");
        // The index of "linear" in the handler's type list is used as the index in the editor's
        // type combo.
        int linear = Arrays.asList(DistributionHandler.listTypes()).indexOf("linear");
        String y1 = null;
        // The Y1 parameter's description serves as the tool tip of its field in the distribution
        // editor.
        for (DistributionParameter p : DistributionHandler.createHandler("linear").getParameters())
            if (p.getIdentifier().equals(LinearHandler.Y1))
                y1 = p.getDescription();
        // each scenario gets a linear distribution rising to 10 and to 4 starts a second
        for (int s = 0; s < 2; s++) {
            String top = s == 0 ? "10" : "4", y1Tip = y1;
            TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) root().getChildAt(s);
            select(scenario);
            // Returns the chart maximum before the edit, the maximum after it, and 1 or 0 for
            // whether the chart is showing.
            double[] max = onEdt(() -> {
                DistributionEditor editor = showing(DistributionEditor.class);
                JCChart chart = all(editor, JCChart.class).get(0);
                all(editor, JComboBox.class).get(0).setSelectedIndex(linear);
                double before = max(chart);
                type(editor, y1Tip, top);
                all(editor, JTextField.class).stream().filter(t -> y1Tip.equals(t.getToolTipText())).findFirst().get()
                        .postActionEvent();
                return new double[] {before, max(chart), chart.isShowing() ? 1 : 0};
            });
            // The linear distribution's chart peaks at 5 before Y1 is changed.
            assertEquals(5, max[0], 1e-6);
            assertEquals(Double.parseDouble(top), max[1], 1e-6);
            assertEquals(1, max[2], 0);
            assertEquals("linear", scenario.getDistributionInfo().getType());
        }
        // the root shows the sum of both, and so do both scenarios selected together
        select(root());
        // The summary adds both scenarios' charts, 10 + 4 = 14 at their peak.
        assertEquals(14, summary(TaskSequenceRootObjectPanel.class), 0.01);
        select((AbstractInfoNode) root().getChildAt(0), (AbstractInfoNode) root().getChildAt(1));
        assertEquals(14, summary(DistributionSummaryPanel.class), 0.01);
        // in the read-only view the summary of both is shown disabled
        select(root());
        onEdt(() -> {
            // Switches the properties view to read-only before selecting both scenarios again.
            all(f.editor.scenarioTreeControl, ScenarioTree.class).get(0).setObjectPropsViewMode(ScenarioTree.READ_ONLY_VIEW);
            return null;
        });
        select((AbstractInfoNode) root().getChildAt(0), (AbstractInfoNode) root().getChildAt(1));
        assertFalse(onEdt(() -> all(showing(DistributionSummaryView.class), JCChart.class).get(0).isEnabled()));
    }

    /** The highest value in the summary chart that the given panel shows. */
    private double summary(Class<? extends Component> panel) throws Exception {
        return onEdt(() -> {
            DistributionSummaryView view = showing(DistributionSummaryView.class);
            // The summary view must sit inside the given panel type, so the value comes from the
            // root's panel or from the multi-selection panel as intended.
            assertNotNull(SwingUtilities.getAncestorOfClass(panel, view));
            return max(all(view, JCChart.class).get(0));
        });
    }

    private static double max(JCChart chart) {
        // Takes the largest y value of the first series in the chart's first data view. An empty
        // series makes getAsDouble throw.
        return Arrays.stream(chart.getDataView(0).getDataSource().getYSeries(0)).max().getAsDouble();
    }
}
