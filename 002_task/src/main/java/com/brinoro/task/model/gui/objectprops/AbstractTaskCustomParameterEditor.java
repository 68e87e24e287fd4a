/*
 * Base for custom task-parameter editors that work on copies of the task parameters. Each named
 * parameter is bound to a panel that wraps its component, and the component values are written
 * back into the copies when they are requested. The expected order is setOwner, then init (which
 * calls initComponents, where subclasses register components through addLabelAndComponent), then
 * setTaskParameters, then getTaskParameters. When the owner is read-write and defines a parameter
 * generator, each registered panel gets a button. The button opens the owner's generator dialog
 * through an adapter that edits the bound copy directly.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.model.TaskCustomParameterEditor;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.paramcomp.ParameterButton;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class AbstractTaskCustomParameterEditor implements TaskCustomParameterEditor {

    private TaskObjectPanel owner;
    private Vector<TaskParameter> currentTaskParameters;
    /**
     * Keyed by parameter name and filled only by the six-argument addLabelAndComponent.
     * Registering the same name twice keeps only the later panel.
     */
    private Map<String, TaskParameterEditorPanel> editorPanelMap =
            new HashMap<String, TaskParameterEditorPanel>();

    protected AbstractTaskCustomParameterEditor() {
    }

    protected void setOwner(TaskObjectPanel owner) {
        this.owner = owner;
    }

    /**
     * Clears the registered editor panels and creates the editor components.
     */
    protected void init() {
        // Clearing first stops a repeated init from leaving panels that belong to components that
        // were replaced.
        editorPanelMap.clear();
        initComponents();
    }

    /**
     * Sets a copy of the task property parameter values.
     */
    public void setTaskParameters(Vector taskParameters) {

        // Each element is cast to TaskParameter, so any other element type throws
        // ClassCastException. The caller's vector itself is not modified.
        currentTaskParameters = new Vector<TaskParameter>(taskParameters.size());
        for (Object parameter : taskParameters) {
            TaskParameter taskParameter = new TaskParameter((TaskParameter) parameter);
            currentTaskParameters.add(taskParameter);
            // The subclass hook runs before the panel is bound, so updateIcon sees the value as
            // the subclass left it.
            initTaskParameter(taskParameter);

            TaskParameterEditorPanel editorPanel = editorPanelMap.get(taskParameter.getName());
            // Parameters with no registered panel are still kept and applied, but they get no
            // button or Enter handling.
            if (editorPanel != null) {
                editorPanel.setTaskParameter(taskParameter);
                editorPanel.updateIcon();
            }
        }
        // Deferred to the event thread, so the state check runs after this call returns and
        // pending events are handled.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                checkComponentState();
            }
        });
    }

    /**
     * Applies the component values to the copied task parameters and
     * returns them.
     */
    public Vector getTaskParameters() {
        // Before any setTaskParameters call this returns null. Otherwise it returns the same
        // vector on every call, with the component values applied again.
        if (currentTaskParameters != null) {
            for (TaskParameter taskParameter : currentTaskParameters) {
                applyTaskParameter(taskParameter);
            }
        }
        return currentTaskParameters;
    }

    /**
     * Subclasses should override this to create the actual editor panel with
     * all the custom components,
     */
    protected abstract void initComponents();

    /**
     * Modify a task parameter before adding to user interface and provide
     * access to additional vars. The task parameter instance passed to editor
     * is already a copy.
     */
    protected abstract void initTaskParameter(TaskParameter taskParameter);

    /**
     * Read component values and apply to the task parameter. This method should
     * handle null values.
     */
    protected abstract void applyTaskParameter(TaskParameter taskParameter);

    /**
     * Subclasses should override this to check/change key component states.
     * Default implementation does nothing.
     */
    protected void checkComponentState() {
    }

    /**
     * The tooltip is used for both the label and the component. owner must already be set, because
     * the panel constructor calls methods on it.
     */
    protected void addLabelAndComponent(String name, String label, String toolTip,
            JComponent comp, boolean hGrow, double rowResizeWeight) {

        TaskParameterEditorPanel editorPanel = new TaskParameterEditorPanel(owner, comp);
        editorPanelMap.put(name, editorPanel);
        if (toolTip != null) {
            comp.setToolTipText(toolTip);
        }
        owner.addTaskParameterEditorComponent(
                label, toolTip, editorPanel, toolTip, hGrow, rowResizeWeight);

    }

    /**
     * This overload adds the bare component with no panel and no map entry, so it has no generator
     * button and is not bound to a parameter.
     */
    protected void addLabelAndComponent(String label, String toolTip,
            JComponent comp, boolean hGrow, double rowResizeWeight) {
        owner.addTaskParameterEditorComponent(label, toolTip, comp, toolTip,
                hGrow, rowResizeWeight);
    }

    protected void addSeparator(String str) {
        owner.addSeparator(str);
    }

    class TaskParameterEditorPanel extends JPanel {

        private TaskObjectPanel taskObjectPanel;
        private ParameterButton parBtn;
        protected TaskParameter taskParameter;

        TaskParameterEditorPanel(TaskObjectPanel taskObjPanel, JComponent editorComponent) {
            super(new BorderLayout());
            this.taskObjectPanel = taskObjPanel;


            // On Enter, a text field pushes its value into the bound copy right away and refreshes
            // the check mark. Before setTaskParameters binds a parameter, nothing happens.
            if (editorComponent instanceof JTextField) {
                JTextField tf = (JTextField) editorComponent;
                tf.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (taskParameter != null) {
                            applyTaskParameter(taskParameter);
                            updateIcon();
                        }
                    }
                });
            }

            add(editorComponent, BorderLayout.CENTER);

            // Without both conditions parBtn stays null, and updateIcon does nothing.
            if (taskObjPanel.isReadWrite() && taskObjPanel.isParameterGeneratorDefined()) {

                JPanel tmp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
                tmp.setBorder(BorderFactory.createEmptyBorder());

                parBtn = new ParameterButton();
                parBtn.setMargin(new Insets(2, 8, 2, 8));
                parBtn.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        showParamMethodsDialog();
                    }
                });
                tmp.add(parBtn);
                add(tmp, BorderLayout.EAST);
            }
        }

        public void setTaskParameter(TaskParameter taskParameter) {
            this.taskParameter = taskParameter;
        }

        private void showParamMethodsDialog() {
            taskObjectPanel.showParamMethodsPanel(new TmpTaskParameterComponent(this, this.taskParameter));
        }

        /**
         * The check mark shows whether the owner recognizes the parameter's current value as a
         * generator parameter.
         */
        void updateIcon() {
            if (parBtn != null) {
                parBtn.setPaintCheck(
                        taskObjectPanel.containsParameterGeneratorParam(taskParameter.getValue()));
            }
        }
    }

    /**
     * Adapter handed to the generator dialog: it reads and writes the panel's copied parameter and
     * refreshes that panel's button.
     */
    class TmpTaskParameterComponent implements TaskParameterComponent {

        private TaskParameterEditorPanel editPanel;
        private TaskParameter taskParm;

        public TmpTaskParameterComponent(TaskParameterEditorPanel editPanel,
                TaskParameter taskParm) {
            this.editPanel = editPanel;
            this.taskParm = taskParm;
        }

        public Object getValue() {
            return taskParm.getValue();
        }

        public void setValue(Object obj) {
            taskParm.setValue(obj);
        }

        public void insertParamGeneratorString(String str) {
            setValue(str);
            // The subclass hook runs again, so its components can pick up the newly inserted
            // generator string.
            initTaskParameter(taskParm);
        }

        public void setDisplayValue() {
            editPanel.updateIcon();
        }

        public TaskParameter getTaskParameter() {
            return taskParm;
        }

        public boolean useParameterGenerator() {
            return true;
        }

        public boolean hasParameterGeneratorDefined() {
            return true;
        }
    }
}
