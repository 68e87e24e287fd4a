package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.model.TaskCustomParameterEditor;
import com.brinoro.task.model.TaskParameter;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Unlike the newer editor, initTaskParameter sees the caller's original instance, and the copy is
 * made afterwards.
 */
@Deprecated
public abstract class AbstractTaskParameterEditor implements TaskCustomParameterEditor {

    // owner panel
    private TaskObjectPanel owner;
    private Vector currentTaskParameters;

    protected void setOwner(TaskObjectPanel owner) {
        this.owner = owner;
    }

    /**
     * Sets a copy of the task property parameter values.
     */
    public void setTaskParameters(Vector taskParameters) {

        // Any change initTaskParameter makes to the original is carried into the copy, because the
        // copy is made afterwards.
        currentTaskParameters = new Vector(taskParameters.size());
        for (Iterator it = taskParameters.iterator(); it.hasNext();) {
            TaskParameter taskParameter = (TaskParameter) it.next();
            initTaskParameter(taskParameter);
            currentTaskParameters.add(new TaskParameter(taskParameter));
        }
    }

    /**
     * Applies the component values to the copied task parameters and
     * returns them.
     */
    public Vector getTaskParameters() {
        // Returns null if setTaskParameters was never called.
        if (currentTaskParameters != null) {
            for (Iterator it = currentTaskParameters.iterator(); it.hasNext();) {
                TaskParameter taskParameter = (TaskParameter) it.next();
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
     * This method is called once for each task parameter in the list passed to
     * using the method 'setTaskParameters(Vector)'. Read the property value
     * from the instance and update the component they are edited in.
     */
    protected abstract void initTaskParameter(TaskParameter taskParameter);

    /**
     * This methods is called once for each task parameter in the list passed when
     * calling 'getTaskParameters()'. Read the property value from the suitable
     * component and assign to the property value.
     */
    protected abstract void applyTaskParameter(TaskParameter taskParameter);

    protected void addLabelAndComponent(String label, String labelToolTip,	JComponent comp, String compToolTip,
                                        boolean hGrow, double rowResizeWeight) {

        owner.addTaskParameterEditorComponent(	label, labelToolTip,
                                            comp, compToolTip, hGrow, rowResizeWeight);
    }

    protected JComponent addSeparator(String str) {
    	return owner.addSeparator(str);
    }
}
