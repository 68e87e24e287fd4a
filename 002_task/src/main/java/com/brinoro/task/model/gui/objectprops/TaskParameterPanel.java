/*
 * Wraps one task parameter's editor component, plus an optional button for parameter generator
 * methods, in a BorderLayout panel. The constructor builds the editor through createParamComp,
 * which picks a key-value field for KeyValueVector and Map types and otherwise looks the type up
 * in typeCompMap. The editor is linked back to this panel and its TaskParameter. Value and
 * parameter calls are passed straight to the wrapped editor. Generator checks are passed to the
 * owning TaskObjectPanel, which asks the scenario's data source model. The button shows a check
 * mark when the current value uses a generator parameter.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.paramcomp.AbstractTaskParameterComponent;
import com.brinoro.task.model.gui.objectprops.paramcomp.ParameterButton;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterBooleanField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterComponent;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterDoubleField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterFloatField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterIntegerField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterKeyValueField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterLongField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterStringBufferField;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterStringField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class holds parameter component and optionally a button for accessing
 * the DataSource model parameter methods
 */
public class TaskParameterPanel extends JPanel implements TaskParameterComponent {
    /**
     * Lookup table from parameter type to editor class. Matching uses equals, so a subclass of a
     * listed type does not match, and the first matching entry wins.
     */
    private static TypeComponentMapping typeCompMap[] = {
            new TypeComponentMapping(String.class, TaskParameterStringField.class),
            new TypeComponentMapping(Boolean.class, TaskParameterBooleanField.class),
            new TypeComponentMapping(Integer.class, TaskParameterIntegerField.class),
            new TypeComponentMapping(Long.class, TaskParameterLongField.class),
            new TypeComponentMapping(Float.class, TaskParameterFloatField.class),
            new TypeComponentMapping(Double.class, TaskParameterDoubleField.class),
            new TypeComponentMapping(StringBuffer.class, TaskParameterStringBufferField.class)
        };

    // TaskObjectPanel reference
    private TaskObjectPanel taskObjectPanel;
    // The parameter component
    private TaskParameterComponent paramComp;
    // Button
    private ParameterButton parBtn;

    protected TaskParameterPanel(TaskObjectPanel taskObjPanel, TaskParameter verifiedParm, boolean readWrite) {
        this.taskObjectPanel = taskObjPanel;

        setLayout(new BorderLayout());
        JComponent comp = createParamComp(verifiedParm, readWrite);
	// The created editor is both added to the panel and kept as paramComp, so every
	// TaskParameterComponent call on this panel reaches it.
	paramComp = (TaskParameterComponent) comp;
        add(comp, BorderLayout.CENTER);
	// The button is only built in read-write mode and when the wrapped editor asks for the
	// parameter generator.
	if (readWrite && paramComp.useParameterGenerator()) {
            Class parmType = verifiedParm.getParmType();
            // TaskObjectPanel's check returns true for every type, so in practice the two
            // conditions above decide whether a button appears.
            if (taskObjPanel.isParameterGeneratorMethodType(parmType)) {
                // Init parameter methods button
                JPanel tmp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
                tmp.setBorder(BorderFactory.createEmptyBorder());
                parBtn = new ParameterButton();
                // This must come after parBtn is assigned, because updateIcon does nothing while
                // parBtn is null.
                updateIcon();
                parBtn.setMargin(new Insets(2, 8, 2, 8));
                parBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The inner editor, not this wrapper, is handed to the dialog, so the
                            // chosen generator method is applied to the editor directly.
                            TaskParameterPanel.this.taskObjectPanel.showParamMethodsPanel(paramComp);
                        }
                    });
                tmp.add(parBtn);
                add(tmp, BorderLayout.EAST);
            }
        }
    }

    /**
     * Update button icon
     */
    public void updateIcon() {
        // Panels built without a button leave parBtn null, and for them this call has no effect.
        if (parBtn != null)
            parBtn.setPaintCheck(hasParameterGeneratorDefined());
    }

    /**    
     * Instantiate default parameter components.
     *
     * @param verifiedParm	the <code>TaskParameter</code> parameter object.
     */
    JComponent createParamComp(TaskParameter verifiedParm, boolean readWrite) {
        Class parmType = verifiedParm.getParmType();
        AbstractTaskParameterComponent comp = null;

        // KeyValueVector is tested before Map. Both use the same field class, and setIsMap records
        // which of the two it edits. The Map test uses isAssignableFrom, so any Map implementation
        // matches.
        if (parmType.equals(KeyValueVector.class)) {
            TaskParameterKeyValueField kvComp = new TaskParameterKeyValueField(taskObjectPanel);
            kvComp.setIsMap(false);
            comp = kvComp;
        } else if (Map.class.isAssignableFrom(parmType)) {
            TaskParameterKeyValueField kvComp = new TaskParameterKeyValueField(taskObjectPanel);
            kvComp.setIsMap(true);
            comp = kvComp;
        } else {
            // For every other type the class is found through typeCompMap. Types with no entry
            // leave compClass null, and the debug line prints that type.
            Class compClass = null;
            for (int i = 0; i < typeCompMap.length; i++) {
                if (parmType.equals(typeCompMap[i].getType())) {
                    compClass = typeCompMap[i].getComponentClass();
                    break;
                }
            }

            if (compClass == null) {
                System.out.println("*** DEBUG: parmType=" + parmType);
            }
            // Any failure to create the editor is caught and printed. comp then stays null, and
            // null is returned.
            try {
                comp = (AbstractTaskParameterComponent) compClass.newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        // Order matters here: the editor gets its panel, its parameter and its mode first, and
        // only then setDisplayValue, so the shown value comes from the parameter just set.
        if (comp != null) {
	    comp.setTaskParameterPanel(this);
            comp.setTaskParameter(verifiedParm);
	    comp.setReadWrite(readWrite);
            comp.setDisplayValue();
        }

        return comp;
    }

    /**
     * Returns the object from the parameter component.
     * @return the object.
     */
    public Object getValue() {
        return paramComp.getValue();
    }

    public void setValue(Object value){
         paramComp.setValue(value);
    }

    /**
     * Ignores the generator string; this panel does not insert it.
     *
     * @param text The text string.
     */
    public void insertParamGeneratorString(String text) {
    }

    /*
     * Sets the display value of the parameter component.
     */
    public void setDisplayValue() {
        paramComp.setDisplayValue();
    }

    /**
     * Gets the task parameter on this component.
     *
     * @return <code>TaskParameter</code> object
     */
    public TaskParameter getTaskParameter() {
        return paramComp.getTaskParameter();
    }

    /**
     * Check if the component should be handled by DataSourceModel.
     *
     * @return true if the state should be handled by DataSourceModel.
     */
    public boolean useParameterGenerator() {
        // This reports whether the scenario's data source model holds any data sources, not the
        // state of this parameter.
        return taskObjectPanel.isParameterGeneratorDefined();
    }

    /**
     * Check for defined parameter generator (DataSourceModel) parameter.
     *
     * @return true if the state is <code>DataSourceModel</code>
     * parameter.
     */
    public boolean hasParameterGeneratorDefined() {
        // Tests the editor's current value, so the button icon follows what the user has typed,
        // not the stored parameter.
        return isParameterGeneratorParam(getValue());

    }

    /**
     * Check if parameterGenerator is set in this component
     */
    public boolean isParameterGeneratorParam(Object value) {
        TaskParameter param = getTaskParameter();
        Class parmType = param.getParmType();
        // String and StringBuffer values may contain a generator parameter inside other text, so a
        // contains test is used. Values of other types must be a generator parameter as a whole.
        if (parmType.equals(String.class) || parmType.equals(StringBuffer.class))
            return taskObjectPanel.containsParameterGeneratorParam(value);
        else
            return taskObjectPanel.isParameterGeneratorParam(value);
    }

    /**
     * Immutable pair of a parameter type and the editor class that createParamComp instantiates
     * for it.
     */
    static class TypeComponentMapping {
        Class type;
        Class compClass;

        TypeComponentMapping(Class type, Class compClass) {
            this.type = type;
            this.compClass = compClass;
        }

        Class getType() {
            return type;
        }

        Class getComponentClass() {
            return compClass;
        }
    }
}
