package com.brinoro.task.model.gui.objectprops;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioModelAdapter;
import com.brinoro.task.model.ScenarioModelEvent;
import com.brinoro.task.model.TaskCustomParameterEditor;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

/**
 * This class handles input of properties for a task instance. Task instances can use <em>Custom
 * property panels</em>. These panels have to extend either <code>AbstractTaskParameterEditor</code>
 * or <code>AbstractTaskCustomParameterEditor</code>, in the <code>API</code>.
 */
public class TaskObjectPanel extends AbstractObjectPanel {
    private ScenarioModel scenarioModel;
    private ScenarioModelAdapter scenarioModelAdapter;
    private JPanel propsPanel;
    private DefaultFormBuilder builder;
    private JTextField taskType;
    private ParameterGeneratorPanel paramGenPanel;
    
    private boolean informCallback = false;
    private boolean readWrite = true;

    // Handler for updates
    private ObjectPropsCallback callback;

    // Current shown object
    private TaskNode current;

    // Custom parameter editor for current task
    private TaskCustomParameterEditor currentCustomParameterEditor;

    // Default icon
    private static Icon icon = StdIconFactory.getIconFromCollection("Task", 2);

    /**
     * The default constructor.
     */
    public TaskObjectPanel() {
        this(true);
    }

    public TaskObjectPanel(boolean readWrite) {
        // The superclass is built without initialising so readWrite can be stored first; init()
        // then builds the components, and createDefaultComponents and addDefaultComponents read
        // that flag.
        super(false);
	this.readWrite = readWrite;
        super.init();
    }

    boolean isReadWrite() {
      return readWrite;
    }

    /**
     * Set the model for the current scenario.
     *
     * @param model A scenario model.
     */
    public void setScenarioModel(ScenarioModel model) {
        if (scenarioModel != null)
            scenarioModel.removeScenarioModelListener(scenarioModelAdapter);

        scenarioModel = model;
        // A fresh adapter is made on each call and the old one was removed above, so only one
        // listener stays registered. A data source change rebuilds the form, because parameter
        // buttons and markers depend on the data sources.
        scenarioModelAdapter = new ScenarioModelAdapter() {
                public void dataSourceChanged(final ScenarioModelEvent e) {
                    showObject(current);
                }
            };
        scenarioModel.addScenarioModelListener(scenarioModelAdapter);
        // paramGenPanel exists only after the first showParamMethodsPanel call; later model
        // changes must reach it here. A null model is not accepted, since addScenarioModelListener
        // is called on it.
        if (paramGenPanel != null)
            paramGenPanel.setDataSourceModel(scenarioModel.getDataSourceModel());
    }

    /**
     * Creates a panel with properties for tasks.
     *
     * @return A panel for properties.
     */
    protected JComponent initPropsPanel() {
        setHeader(getText("taskPanelTitle"), icon);

        JPanel panel = new JPanel(new BorderLayout());

        // createPropsPanel creates the first builder; createDefaultComponents must run before any
        // showObject, which adds taskType and the repeats and name fields to the form.
        propsPanel = createPropsPanel();
        panel.add(propsPanel, BorderLayout.CENTER);
        createDefaultComponents();

        return panel;
    }

    /**
     * Sets a handler (observer) for this panel.
     *
     * @param handler An object implementing the {@link ObjectPropsCallback} interface.
     */
    public void setCallback(ObjectPropsCallback handler) {
        callback = handler;
    }

    /**
     * notify callback when a field has been changed.
     */
    private void notifyCallback() {
        // informCallback is false while showObject fills the fields, so programmatic updates of
        // name and repeats do not report edits to the handler.
        if (callback != null && informCallback) {
	  callback.propsAction(this);
        }
        
    }

    /**
     * Set informCallback flag
     *
     * @param state inform on/off
     */
    private void setInformCallback(boolean state) {
        informCallback = state;
    }

    /**
     * Checks if parameter generator is defined for this method type.
     *
     * @param type The type to check.
     * @return always <code>true</code>.
     */
    public boolean isParameterGeneratorMethodType(Class type) {
        // All basic datatypes can be used with the parameter generator.
        return true;

    }

    /**
     * Checks if parameter generator is defined.
     *
     * @param value	The parameter to check.
     * @return <code>true</code> if data source parameter is set for this method param
     * <code>false</code> otherwise.
     */
    public boolean isParameterGeneratorParam(Object value) {
        // With no scenario model, no value counts as a data source parameter. The value must not
        // be null, since toString is called on it.
        if (scenarioModel != null) {
            DataSourceModel dsm = scenarioModel.getDataSourceModel();
            return dsm.isDataSourceParam(value.toString());
        }
        return false;
    }

    /**
     * Checks if parameter generator parameter is found in value.
     *
     * @param value	The parameter to check.
     * @return <code>true</code> if data source parameter is set for this method param
     * <code>false</code> otherwise.
     */
    public boolean containsParameterGeneratorParam(Object value) {
        // Unlike isParameterGeneratorParam, this matches a data source parameter embedded anywhere
        // in the text, used for String and StringBuffer values.
        if (scenarioModel != null) {
            DataSourceModel dsm = scenarioModel.getDataSourceModel();
            return dsm.containsDataSourceParam(value.toString());
        }
        return false;
    }

    /**
     * Verifies if DataSource is defined.
     *
     * @return <code>true</code> if data source is defined and contains data sources,
     *		<code>false</code> otherwise.
     */
    public boolean isParameterGeneratorDefined() {
        if (scenarioModel != null) {
            DataSourceModel dsm = scenarioModel.getDataSourceModel();
            Collection coll = dsm.getDataSources();
            // True only when at least one data source exists; an empty or null collection disables
            // the parameter generator.
            if (coll != null && !coll.isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Show the Params methods panel for the currentTask.
     *
     * @param paramComp	The component for where the methods should be set into.
     */
    public void showParamMethodsPanel(TaskParameterComponent paramComp) {
        if (paramGenPanel == null)
            paramGenPanel = new ParameterGeneratorPanel();

        // Requires setScenarioModel to have been called; there is no null check on scenarioModel
        // here.
        paramGenPanel.setDataSourceModel(scenarioModel.getDataSourceModel());
        paramGenPanel.showInDialog(this, paramComp);
    }

    /**
     * Sets the task object.
     *
     * @param node A task node.
     */
    public void setObject(TaskNode node) {
        current = node;
        showObject(current);
    }

    /**
     * Invoke when name has changed
     */
    protected void nameChanged() {
        String fieldValue = getNameField();
        // Needs a current task; header refresh and notification happen only when the field differs
        // from the stored name.
        if (!fieldValue.equals(current.getName())) {
            updateHeader();
            notifyCallback();
        }
    }

    /**
     * Invoke when repeats has changed
     */
    protected void repeatsChanged() {
        notifyCallback();
    }

    /**
     * Shows properties for a task.
     *
     * @param task A task node.
     */
    private void showObject(final TaskNode task) {

        // Callbacks are switched off before the null check, so after a null task they stay off
        // until a non-null task is shown.
        setInformCallback(false);
        
        if (task == null) return;
	
	// A negative repeats value is left as it is; otherwise the field takes the task's instance
	// count.
	if( getRepeats() >= 0 ) {
	    setRepeats(task.getNoOfInstances());
	}

        taskType.setText(task.getClassName());

        // An empty or blank name is shown as the class name, so the field is never left empty for
        // a shown task.
        if (task.getName() == null || task.getName().trim().length() == 0)
            setNameField(task.getClassName());
        else
            setNameField(task.getName());

        updateHeader();

        // The form is rebuilt from scratch each time: all components go, a new FormLayout and
        // builder are installed, then default fields, separator and parameters are added in order.
        removeParameterComponents();
        initPropsPanelLayout(propsPanel);
        addDefaultComponents();
        // Moves past the last default row so the separator gets its own row.
        builder.nextLine();
        addSeparator(getText("taskParameters"));
        ceateParameterComponents(task);

        propsPanel.revalidate();
        propsPanel.repaint();
        setInformCallback(true);
    }

    /**
     * Create task parameter components
     */
    private void ceateParameterComponents(TaskNode task) {
        /**
         * Check for custom parameter editor
         */
        Class customParameterEditorClass = task.getCustomParameterEditorClass();
        // Without a custom editor class, or if it cannot be created, the generic per-parameter
        // components are used; currentCustomParameterEditor then stays null so getTaskParameters
        // reads the panel components.
        if (customParameterEditorClass == null) {
            currentCustomParameterEditor = null;
            setDefaultParameterComponents(task);
        } else {
            currentCustomParameterEditor = getCustomParameterEditor(customParameterEditorClass);
            if (currentCustomParameterEditor == null) {
                setDefaultParameterComponents(task);
            } else {
                currentCustomParameterEditor.setTaskParameters(task.getTaskParameters());
            }
        }

    }

    /**
     * Returns a custom parameter editor. The custom parameter editor must extend either
     * <code>AbstractTaskParameterEditor</code> or <code>AbstractTaskCustomParameterEditor</code>.
     *
     * @param clazz	the class of the custom parameter editor to instantiate.
     * @return	a <code>TaskCustomParameterEditor</code> implementation, or
     * <code>null</code> if it cannot be instantiated.
     */
    private TaskCustomParameterEditor getCustomParameterEditor(Class clazz) {
        TaskCustomParameterEditor customEditor = instantiateCustomParameterEditor(clazz);

        /**
         * If the instantiated object is of type
         * <code>AbstractTaskParameterEditor</code> or
         * <code>AbstractTaskCustomParameterEditor</code>, initialize it.
         */
        if (customEditor instanceof AbstractTaskParameterEditor) {
            AbstractTaskParameterEditor tmp = (AbstractTaskParameterEditor) customEditor;
            tmp.setOwner(this);
            tmp.initComponents();
        } else if (customEditor instanceof AbstractTaskCustomParameterEditor) {
            AbstractTaskCustomParameterEditor tmp = (AbstractTaskCustomParameterEditor) customEditor;
            tmp.setOwner(this);
            tmp.init();
        }

        return customEditor;
    }

    /**
     * Instantiates a custom parameter editor.
     *
     * @param clazz	the class of the custom parameter editor to instantiate.
     * @return	a <code>TaskCustomParameterEditor</code> implementation, or
     * <code>null</code> if it cannot be instantiated.
     */
    private TaskCustomParameterEditor instantiateCustomParameterEditor(Class clazz) {
        try {
            // Requires a public no-argument constructor; any failure, including a wrong type, is
            // printed and yields null.
            return (TaskCustomParameterEditor) clazz.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Set default components for parameter editor
     */
    private void setDefaultParameterComponents(TaskNode task) {
        addTaskParameterComps(task.getTaskParameters());
    }

    /**
     * Save current object edit values.
     *
     * <p>
     * The values for current object edit fields will be added to current object.
     */
    public void applyCurrentValues() {
        if (current == null) return;

        // An empty name field is replaced by the class name before saving, matching what
        // showObject displays.
        if (getNameField().length() == 0)
            setNameField(current.getClassName());
        current.setNoOfInstances(getRepeats());
        current.setName(getNameField());
        current.setTaskParameters(getTaskParameters());
    }

    /**
     * Collect all task parameter objects in a <code>Vector</code> and return it.
     *
     * @return	a <code>Vector</code> containing the
     * <code>TaskParameter</code> objects.
     */
    private Vector getTaskParameters() {
        if (currentCustomParameterEditor != null) {
            return currentCustomParameterEditor.getTaskParameters();
        }

        Vector v = new Vector();
        Component[] comps = propsPanel.getComponents();
        // Each parameter is copied through the TaskParameter constructor, and only direct children
        // implementing TaskParameterComponent count, so labels and separators are skipped.
        for (Component comp : comps)
                if (comp instanceof TaskParameterComponent)
                    v.addElement(new TaskParameter(((TaskParameterComponent) comp).getTaskParameter()));

        return v;
    }

    /**
     * Returns the current task with updated values.
     *
     * @return current task object.
     */
    public TaskNode getObject() {
        // Pending field values are written into current first; the caller gets a clone, not the
        // live node. Requires a shown task.
        applyCurrentValues();
        return (TaskNode) current.clone();
    }

    /**
     * Remove Dynamic parameter components
     */
    private void removeParameterComponents() {
        Component[] comps = propsPanel.getComponents();
        for (Component comp : comps)
                propsPanel.remove(comp);
    }

    /**
     * Create property panel.
     *
     * @return properties panel
     */
    private JPanel createPropsPanel() {
        JPanel panel = new JPanel(null);
        initPropsPanelLayout(panel);

        return panel;
    }

    /**
     * Init property panel layout
     */
    private JPanel initPropsPanelLayout(JPanel panel) {
        // Five columns: gaps around a right-aligned label column and a growing left-aligned value
        // column. No rows are declared; the builder appends them.
        FormLayout layout = new FormLayout("3dlu, right:pref, 3dlu, left:default:grow, 3dlu", "");
        builder = new DefaultFormBuilder(layout, panel);
        builder.setLineGapSize(Sizes.DLUY2);
        builder.setParagraphGapSize(Sizes.DLUY2);
        // Column 1 is the leading gap, so each line starts in column 2, the label column.
        builder.setLeadingColumnOffset(1);
        builder.nextColumn();
        return builder.getPanel();
    }

    /**
     * Collect all task parameter objects in the <code>Vector</code> and
     * add it as components to the property panel.
     *
     * @param  taskParms a Vector containg the TaskParameter objects.
     */
    private void addTaskParameterComps(Vector taskParms) {
        if (taskParms == null) return;

        // First pass counts the rows that should stretch vertically: key/value lists,
        // StringBuffers and maps.
        int noOfResizeRows = 0;
        Enumeration parms = taskParms.elements();
        while (parms.hasMoreElements()) {
            TaskParameter parm = (TaskParameter) parms.nextElement();
            Class parmType = parm.getParmType();
            if (parmType.equals(KeyValueVector.class) ||
		parmType.equals(StringBuffer.class) || 
		Map.class.isAssignableFrom(parmType)) {
                noOfResizeRows++;
            }
        }

        /**
         * Calculate resize weight for KeyValuePanels if any
         */
        double rowResizeWeight = 0.0;
        if (noOfResizeRows > 0)
            rowResizeWeight = (1.0 / noOfResizeRows);

        Enumeration parmsAgain = taskParms.elements();
        while (parmsAgain.hasMoreElements()) {
            TaskParameter parm = (TaskParameter) parmsAgain.nextElement();
            Class parmType = parm.getParmType();
            // hGrow is true for every type, so the numeric branch below changes nothing.
            boolean hGrow = true;
            double compRowResizeWeight = 0.0;
            if (parmType.equals(Integer.class) || 
		parmType.equals(Float.class) ||
                parmType.equals(Double.class) ||
                parmType.equals(Long.class)) {
                hGrow = true;
            } else if (parmType.equals(KeyValueVector.class) ||
		       parmType.equals(StringBuffer.class) ||
		       Map.class.isAssignableFrom(parmType)) {
                compRowResizeWeight = rowResizeWeight;
            }

            addTaskParameterComp(parm, hGrow, compRowResizeWeight);
        }

    }

    /**
     * Add the parameter component to the parameter panel.
     *
     * @param parm	the <code>TaskParameter</code> to show
     * @param hGrow true if the component should grow horizontally
     * @param rowResizeWeight the vertical resize weight of the row
     */
    protected void addTaskParameterComp(TaskParameter parm, boolean hGrow, double rowResizeWeight) {
        builder.nextLine();
        JLabel label = builder.append(parm.getDisplayName());
        label.setToolTipText(parm.getShortDescription());

        JComponent comp = new TaskParameterPanel(this, parm, readWrite);

        // The weight decides how much spare height this row takes when the panel grows.
        RowSpec rowSpec = new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, rowResizeWeight);

        if (hGrow) {
            CellConstraints cc = new CellConstraints();
            // In grow mode the component fills the current cell both ways instead of taking its
            // preferred size.
            cc.xywh(builder.getColumn(),
                    builder.getRow(),
                    1, 1, "fill, fill");
            builder.add(comp, cc);
        } else
            builder.append(comp);

        // The row spec is replaced after adding, because the builder appended the row with its
        // default spec.
        builder.getLayout().setRowSpec(builder.getRow(), rowSpec);
    }

    /**
     * Add custom task parameter editor component
     *
     * @param label the label text
     * @param labelToolTip The tooltip for the label component
     * @param comp the custom component
     * @param compToolTip The tooltip for the custom component
     * @param hGrow true if customcomponent should grow horizontally
     * @param rowResizeWeight the vertical resize weight of the row
     */
    protected void addTaskParameterEditorComponent(String label, String labelToolTip, JComponent comp, String compToolTip, boolean hGrow, double rowResizeWeight) {

        builder.nextLine();
        // A colon is appended to the label text here, unlike in addTaskParameterComp which uses
        // the display name unchanged.
        JLabel lbl = builder.append(label + ":");
        if (labelToolTip != null)
            lbl.setToolTipText(labelToolTip);
        if (compToolTip != null)
            comp.setToolTipText(compToolTip);

        RowSpec rowSpec = new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, rowResizeWeight);

        if (hGrow) {
            CellConstraints cc = new CellConstraints();
            cc.xywh(builder.getColumn(),
                    builder.getRow(),
                    1, 1, "fill, fill");
            builder.add(comp, cc);
        } else
            builder.append(comp);

        builder.getLayout().setRowSpec(builder.getRow(), rowSpec);
    }

    /**
     * Add default task property label and component on a new line
     *
     * @param label the label text
     * @param labelToolTip The tooltip for the label component
     * @param comp the custom component
     * @param compToolTip The tooltip for the custom component
     * @param hGrow true if customcomponent should grow horizontally
     * @param rowResizeWeight the vertical resize weight of the row
     */
    protected void addLabelAndComponent(String label, String labelToolTip, JComponent comp, String compToolTip, boolean hGrow, double rowResizeWeight) {
        addLabelAndComponent(label, labelToolTip, comp, compToolTip, hGrow, rowResizeWeight, true);
    }
    /**
     * Add default task property label and component
     *
     * @param label the label text
     * @param labelToolTip The tooltip for the label component
     * @param comp the custom component
     * @param compToolTip The tooltip for the custom component
     * @param hGrow true if customcomponent should grow horizontally
     * @param rowResizeWeight the vertical resize weight of the row
     * @param nextLine true if component should be placed on a new line
     */
    protected void addLabelAndComponent(String label, String labelToolTip, JComponent comp, String compToolTip, boolean hGrow, double rowResizeWeight, boolean nextLine) {

        // With nextLine false the pair goes on the builder's current line; addDefaultComponents
        // uses this for the first row.
        if (nextLine)
            builder.nextLine();
        JLabel lbl = builder.append(label + ":");
        if (labelToolTip != null)
            lbl.setToolTipText(labelToolTip);
        if (compToolTip != null)
            comp.setToolTipText(compToolTip);

        RowSpec rowSpec = new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, rowResizeWeight);

        if (hGrow) {
            CellConstraints cc = new CellConstraints();
            cc.xywh(builder.getColumn(),
                    builder.getRow(),
                    1, 1, "fill, fill");
            builder.add(comp, cc);
        } else
            builder.append(comp);

        builder.getLayout().setRowSpec(builder.getRow(), rowSpec);
    }

    protected JComponent addSeparator() {
        return builder.appendSeparator();
    }

    protected JComponent addSeparator(String text) {
        return builder.appendSeparator(text);
    }

    /**
     * Add default components to property panel
     */
    private void addDefaultComponents() {
        /**
         * add type component
         */
        addLabelAndComponent(getText("taskType"), getText("taskTypeInfo"),
	    taskType, getText("taskTypeInfo"),
	    false, 0.0, false);
	// The repeats field appears only in read-write mode.
	if (readWrite) {
            addLabelAndComponent(getText("taskRepeats"), getText("instancesInfo"),
	        repeats, getText("instancesInfo"),
	        false, 0.0);
	}

        addLabelAndComponent(getText("taskName"), getText("nameInfo"),
            name, getText("nameInfo"),
            true, 0.0);

    }

    /**
     * Create default property components.
     */
    private void createDefaultComponents() {
        taskType = new JTextField();
        taskType.setEditable(false);
        taskType.setFont(taskType.getFont().deriveFont(Font.BOLD));
	// In read-only mode the type field is also disabled, not just made non-editable.
	if (!readWrite) {
          taskType.setEnabled(false);
	}
        createRepeatesBox();
        createNameField();
    }

    /**
     * Simple replacement for <code>I18N.getString()</code>
     *
     * @param key	the key to look up
     * @return	the string belonging to <code>key</code>
     */
    private static String getText(String key) {
        return I18N.getString(TaskObjectPanel.class, key);
    }

    /**
     * Set the header text.
     */
    private void updateHeader() {
        setHeader(getText("taskPanelTitle") + ": " + getNameField(), icon);
    }
}
