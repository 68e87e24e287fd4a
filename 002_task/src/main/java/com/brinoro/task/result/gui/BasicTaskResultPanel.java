/*
 * Shows one task result as a form of labelled rows under a header, and rebuilds that form each
 * time a result is set. setResultObject clears the inner component panel and, for a non-null
 * result, makes a new JGoodies form builder over it. It then appends rows in a fixed order:
 * runtime and task path (optional), status, error message, finish and execution time, bytes read
 * and written, and last a custom-data panel. Two buttons, made once, open detail dialogs: one
 * shows the ErrorDetailsPanel filled while the rows are built, the other shows the introspected
 * task through an ObjectPropsHandler. Custom-data panels are chosen by the exact class of the
 * result's custom data and cached per panel class in a static map, so all instances share the same
 * panel objects.
 */
package com.brinoro.task.result.gui;

import com.ideit.web.WebTree;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.gui.objectprops.ObjectPropsHandler;
import com.brinoro.task.model.gui.objectprops.ObjectPropsHeaderPane;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.HttpCustomData;
import com.brinoro.task.result.TaskExecutionError;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.exec.ScenarioPreparer;
import com.brinoro.task.runtime.exec.TaskExecNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import se.pureit.swing.util.PureJDialog;
import se.pureit.util.i18n.I18N;

public class BasicTaskResultPanel extends JPanel {

    /**
     * Formats the finish time as hours, minutes and seconds in the default time zone; being
     * static, it is shared by every instance.
     */
    private static DateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

    /**
     * Lookup uses the exact runtime class of the custom data, so a subclass of a mapped type gets
     * no entry of its own.
     */
    private static final HashMap<Class, Class> customDataMap =
            new HashMap<Class, Class>();

    /**
     * Filled lazily by getCustomDataPanel(Class) with one instance per panel class, kept for all
     * BasicTaskResultPanel objects.
     */
    private static final HashMap<Class, CustomDataPanel> customDataPanelMap;

    /**
     * When true, custom and string data count only if the result flags them as updated; when
     * false, any non-null value counts.
     */
    private boolean debugMode = true;

    /**
     * Fixed in the constructor; decides whether the runtime ID and task path row, with its task
     * button, is added.
     */
    private boolean showRuntimeAndTaskPath;

    /**
     * Passed to the preparer's introspect call; a new value from setScenarioModel takes effect at
     * the next setResultObject.
     */
    private ScenarioModel scenarioModel;

    private ScenarioPreparer preparer;

    /**
     * Made on the first result that carries an error and reused after that; the status button's
     * action reads it, and that button is only placed after this field is set.
     */
    private ErrorDetailsPanel errorDetailsPanel;

    /**
     * Recreated by initLayout for each non-null result; every add method appends through it, so
     * they must run after initLayout.
     */
    private DefaultFormBuilder builder;

    private Action moreTaskAction;

    private JButton moreTaskBtn;

    private JButton moreStatusBtn;

    private JPanel componentPanel;

    /**
     * Built on the first click of the task button and kept, wrapping objectPropsHandler as it was
     * then.
     */
    private PureJDialog taskDialog;

    /**
     * Made on the first result that has a task; later results replace what it shows, so the cached
     * task dialog follows the latest result.
     */
    private ObjectPropsHandler objectPropsHandler;

    //----------------------------------- class init ---------------------------

    static {

        // Only these two data types get a specialised panel; any other data goes through the
        // fallback in getCustomDataPanel(BasicTaskResult).
        customDataMap.put(HttpCustomData.class,
                          HttpCustomDataPanel.class);
        customDataMap.put(WebTree.class,
                          WebTreeCustomDataPanel.class);

        customDataPanelMap = new HashMap<Class, CustomDataPanel>();


    }

    //------------------------------ constructors ------------------------------

    /**
     * Constructor.
     */
    public BasicTaskResultPanel(ScenarioModel scenarioModel) {
        // Shows the runtime ID and task path row by default.
        this(true, scenarioModel);
    }

    /**
     * Constructor.
     */
    public BasicTaskResultPanel(boolean showRuntimeAndTaskPath,
                                ScenarioModel scenarioModel) {
        this.showRuntimeAndTaskPath = showRuntimeAndTaskPath;

        this.scenarioModel = scenarioModel;
        preparer = new ScenarioPreparer();

        initGUI();
    }

    //--------------------------------- public ---------------------------------

    /**
     * Sets debugMode to true or false
     */
    public void setDebugMode(boolean flag) {
        debugMode = flag;
    }

    /**
     * Sets scenario model to use when introspection is needed.
     */
    public void setScenarioModel(ScenarioModel scenarioModel) {
        this.scenarioModel = scenarioModel;
    }

    /**
     * Sets result to be viewed.
     */
    public void setResultObject(BasicTaskResult result) {

        // Old rows are cleared even for a null result, which leaves the area under the header
        // empty.
        removeComponents();

        if (result != null) {

            initLayout();
            createComponents(result);

        }

        // Components were swapped after the panel may already be on screen, so layout and painting
        // must be redone.
        revalidate();
        repaint();

    }

    //---------------------------------------------------------------------------

    private void initGUI() {

        setLayout(new BorderLayout());
        ObjectPropsHeaderPane header = new ObjectPropsHeaderPane();
        header.setTitle(getText("title"));

        componentPanel = new JPanel();

        add(header, BorderLayout.NORTH);
        add(componentPanel, BorderLayout.CENTER);

        // Both buttons are made once here and added again to each new form instead of being
        // rebuilt per result.
        Action moreStatusAction = new AbstractAction(getText("moreBtn.label")) {

            public void actionPerformed(ActionEvent e) {
                errorDetailsPanel.showInDialog(BasicTaskResultPanel.this);
            }

        };

        moreStatusBtn = new JButton(moreStatusAction);
        moreStatusBtn.setMargin(new Insets(0, 8, 0, 8));

        moreTaskAction = new AbstractAction(getText("moreBtn.label")) {

            public void actionPerformed(ActionEvent e) {
                showTaskDialog();
            }

        };

        moreTaskBtn = new JButton(moreTaskAction);
        moreTaskBtn.setMargin(new Insets(0, 8, 0, 8));

    }

    // -- layout methods

    private void initLayout() {
        // Seven columns: gap, right-aligned label, gap, growing value, gap, right-aligned button,
        // gap; no rows are declared, so the builder adds rows as cells are appended.
        FormLayout layout = new FormLayout
                ("3dlu, right:pref, 3dlu, left:pref:grow, 3dlu, "
                 + "right:pref, 3dlu",
                 "");

        builder = new DefaultFormBuilder(layout, componentPanel);
        builder.setLineGapSize(Sizes.DLUY2);
        builder.setParagraphGapSize(Sizes.DLUY2);
        // The leading offset and the nextColumn call skip the first gap column, so each line
        // starts at the label column.
        builder.setLeadingColumnOffset(1);

        builder.nextColumn();

    }

    // -- component methods

    private void removeComponents() {
        // The children are copied to an array first, so removing them does not disturb the loop.
        Component[] comps = componentPanel.getComponents();
        for (Component element : comps) {
            componentPanel.remove(element);

        }
    }

    /**
     * addResultData goes last because its panel spans the rest of the form and its row gets the
     * grow weight.
     */
    private void createComponents(BasicTaskResult result) {

        addRunTimeAndTask(result);
        addLabel("status.label", result.getExecutionStatusAsString());
        addErrorMessage(result.getExecutionError());
        addTimeInfo(result);
        addByteInfo(result);

        addResultData(result);

    }

    /**
     * Each append fills the next cell past a gap; nextLine then starts a new row and leaves the
     * button column empty.
     */
    private void addLabel(String key, String value) {
        builder.append(getText(key));
        builder.append(value);
        builder.nextLine();
    }

    private void addRunTimeAndTask(BasicTaskResult result) {

        if (showRuntimeAndTaskPath) {
            builder.append(getText("runtimeID.label"));
            builder.append(result.getRuntimeID());
            builder.nextLine();

            builder.append(getText("taskPath.label"));
            builder.append(result.getTaskPath().getPathName());

            TaskExecNode taskExecNode = result.getTask();
            // The button is disabled rather than left out when there is no task, so the task path
            // row always ends with it.
            moreTaskAction.setEnabled(taskExecNode != null);

            if (taskExecNode != null) {
                if (objectPropsHandler == null) {
                    objectPropsHandler = new ObjectPropsHandler();
                }

                try {
                    // Turns the executed task back into a TaskNode against the current scenario
                    // model so the props handler can show it.
                    TaskNode node = preparer.introspect(taskExecNode,
                                                        scenarioModel);
                    objectPropsHandler.showObject(node, 2);
                } catch(TaskException te) {
                    // should never happen
                    System.err.println("internal error: " + te);
                    // On failure the handler is cleared so the task dialog does not show the
                    // previous result's task.
                    objectPropsHandler.showObject(null);
                }

            }

            builder.append(moreTaskBtn);

            builder.nextLine();
        }

    }

    private void addErrorMessage(TaskExecutionError execError) {

        // With no error, no row or button is added and errorDetailsPanel keeps what it held
        // before.
        if (execError != null) {

            if (errorDetailsPanel == null) {
                errorDetailsPanel = new ErrorDetailsPanel();
            }

            errorDetailsPanel.setError(execError);

            builder.append(getText("errorMsg.label"));

            // ErrorField shows only the first line of the message; the full text is in the details
            // dialog.
            builder.append(new ErrorField(execError.getErrorMessage()));

            builder.append(moreStatusBtn);

            builder.nextLine();
        }

    }

    private void addTimeInfo(BasicTaskResult result) {

        StringBuilder buf = new StringBuilder();

        // A negative finish time means unknown; e.g. 0 is still formatted, as the epoch in the
        // local zone.
        if (result.getFinishTime() >= 0) {
            buf.append(timeFormatter.format(new Date(result.getFinishTime())));
        } else {
            buf.append(getText("notAvailable"));
        }

        buf.append("  ");

        // A negative execute time drops the duration, so the text is the finish time followed by
        // two spaces; e.g. 250 appends the label, "250" and the ms unit.
        if (result.getExecuteTime() >= 0) {
            buf.append(getText("execTime.label")).append(" ");
            buf.append(result.getExecuteTime());
            buf.append(" ");
            buf.append(getText("ms"));
        }

        builder.append(getText("finishTime.label"));
        builder.append(buf.toString());
        builder.nextLine();
    }

    private void addByteInfo(BasicTaskResult result) {

        StringBuilder bytesBuf = new StringBuilder();

        // Read and written counts are joined by a slash, e.g. 1200 and 300 give "1200/300"
        // followed by the unit text.
        bytesBuf.append(result.getBytesRead());
        bytesBuf.append("/");
        bytesBuf.append(result.getBytesWritten());
        bytesBuf.append(" ");
        bytesBuf.append(getText("bytes"));

        builder.append(getText("bytesReadWritten.label"));
        builder.append(bytesBuf.toString());
        builder.nextLine();
    }

    private void addResultData(BasicTaskResult result) {

        CustomDataPanel panel = getCustomDataPanel(result);
        if (panel != null) {

            panel.showCustomData(result);

            // A blank cell ends the current line so the data panel starts on a row of its own
            // after a gap row.
            builder.append(" ");
            builder.nextLine();
            builder.appendRow(builder.getLineGapSpec());

            CellConstraints cc = new CellConstraints();

            // one more row:
            builder.add(panel,
                        cc.xyw(builder.getColumn(),
                               builder.getRow(), 5, "fill, fill"));

            // set multiply factor:
            RowSpec rowSpec = new RowSpec(RowSpec.CENTER,
                                          Sizes.DEFAULT,
                                          1.0);
            // A row weight of 1.0 lets this row take any extra height when the form is taller than
            // its preferred size; the panel itself spans five columns, from the label column
            // through the button column.
            builder.getLayout().setRowSpec(builder.getRow(), rowSpec);

        }

    }

    /**
     * Tries the mapped panel first; if there is none or it cannot be made, DefaultCustomDataPanel
     * is used when string data is set, otherwise null is returned and no data row is added.
     */
    private CustomDataPanel getCustomDataPanel(BasicTaskResult result) {

        CustomDataPanel panel = null;

        Object customData = result.getCustomData();
        if (isCustomDataSet(result, customData)) {

            Class customDataClass = customData.getClass();
            Class panelClass = customDataMap.get(customDataClass);
            if (panelClass != null) {

                try {
                    // Any failure here drops to the string-data fallback below instead of leaving
                    // the form without data.
                    panel = getCustomDataPanel(panelClass);
                } catch (Exception ex) {
                    panel = null;
                }

            }

        }

        if (panel == null) {
            StringBuffer stringData = result.getStringData();

            if (isStringDataSet(result, stringData)) {
                panel = getCustomDataPanel(DefaultCustomDataPanel.class);
            }

        }

        return panel;
    }

    private CustomDataPanel getCustomDataPanel(Class panelClass) {

        // A class that fails to instantiate returns null and is not cached, so the next result
        // tries it again.
        CustomDataPanel panel = customDataPanelMap.get(panelClass);

        if (panel == null) {

            try {
                panel = (CustomDataPanel)panelClass.newInstance();
            } catch (Exception ex) {
                return null;
            }

            customDataPanelMap.put(panelClass, panel);

        }

        return panel;
    }

    private boolean isCustomDataSet(BasicTaskResult result, Object customData) {

        if (debugMode) {
            // E.g. non-null data with the updated flag false returns false here, so in debug mode
            // the data is treated as absent.
            return result.isCustomDataUpdated() && customData != null;
        } else {
            return customData != null;
        }

    }

    private boolean isStringDataSet(BasicTaskResult result, StringBuffer stringData) {

        if (debugMode) {
            // Same rule as isCustomDataSet, applied to the string buffer and its own updated flag.
            return result.isStringDataUpdated() && stringData != null;
        } else {
            return stringData != null;
        }

    }

    // -- task dialog

    private void showTaskDialog() {
        // Built once, modal, around objectPropsHandler; the OK action only hides it so it can be
        // shown again.
        if (taskDialog == null) {
            Action okAction = new AbstractAction(getText("okBtn.label")) {
                public void actionPerformed(ActionEvent e) {
                    taskDialog.setVisible(false);
                }
            };

            taskDialog = new PureJDialog(this, getText("task.label"),
                                         true, objectPropsHandler, okAction, null);
            taskDialog.packAndSetLocation();

        }

        taskDialog.setVisible(true);

    }

    private static String getText(String key) {
        // Keys get the "basicTaskResult." prefix, e.g. "title" is looked up as
        // "basicTaskResult.title".
        return I18N.getString(BasicTaskResultPanel.class,
                              "basicTaskResult." + key);
    }

    //---------------------------------------------------------------------------

    class ErrorField extends JLabel {

        /**
         * Keeps the text before the first CR or LF and marks the cut, e.g. "Timeout\nat x" shows
         * as "Timeout  [...]"; errorMsg must be non-null because its length is read.
         */
        public ErrorField(String errorMsg) {

            StringBuilder sb = new StringBuilder();
            boolean truncated = false;

            int len = errorMsg.length();
            for (int i = 0; i < len; i++) {
                char c = errorMsg.charAt(i);
                if (c == '\n' || c == '\r') {
                    truncated = true;
                    break;
                }
                sb.append(c);
            }

            if (truncated) {
                sb.append("  [...]");
            }

            setText(sb.toString());

            setBackground(UIManager.getColor("Label.background"));

        }

    }

}
