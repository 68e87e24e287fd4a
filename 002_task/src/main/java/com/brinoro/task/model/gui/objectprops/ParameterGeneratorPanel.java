package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.datasource.gui.DataSourceParameterGeneratorPanel;
import com.brinoro.task.model.gui.objectprops.paramcomp.TaskParameterComponent;

import javax.swing.JComponent;

/**
 * Extends the DataSourceParameterGeneratorPanel to add functionality to save the choosen
 * string to a parameter component and trigger update of the parameter component.  
 */
public class ParameterGeneratorPanel extends DataSourceParameterGeneratorPanel {
	
	private TaskParameterComponent paramComp;
	
	public ParameterGeneratorPanel() {
		super();
	}

	public void setTaskParameterComponent(TaskParameterComponent paramComp) {
		this.paramComp = paramComp;
	}

	/**
	 * The component is remembered so doOk can write the generated string back into it.
	 */
	public void showInDialog(JComponent parent, TaskParameterComponent tpc) {
		setTaskParameterComponent(tpc);
		super.showInDialog(parent, tpc.toString());
	}
	
	@Override
	protected void doOk() {
		// The parameter is updated first so getParameterString returns the chosen value; without a
		// component set, the dialog just closes.
		super.doUpdateParam();
		if (paramComp != null) {
			paramComp.insertParamGeneratorString(getParameterString());
			paramComp.setDisplayValue();
		}
		dialog.setVisible(false);
	}
}
