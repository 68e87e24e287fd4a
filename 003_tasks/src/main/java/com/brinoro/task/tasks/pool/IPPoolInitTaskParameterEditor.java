/*
 * Swing editor for IPPoolInitTask's parameters that replaces the separate range and interface
 * settings with a two-way radio choice. initComponents builds the fields, initTaskParameter loads
 * stored values into them one parameter at a time, and applyTaskParameter writes them back. The
 * radio choice is not stored itself. It is inferred from whether the stored range is blank, and it
 * is encoded on save by blanking the range, which is the same test IPPoolInitTask.parseRange uses
 * to pick its source. checkComponentState keeps only the fields of the chosen mode editable.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class IPPoolInitTaskParameterEditor extends AbstractTaskCustomParameterEditor {

	private JTextField poolNameField;
	/**
	 * Index 0 is range mode and index 1 is interface mode; the ButtonGroup keeps exactly one of
	 * them selected.
	 */
	private JRadioButton[] typeButtons;
	private JTextField rangeField;
	private JTextField interfaceField;
	private JCheckBox ipv6Box;
	private JTextField excludeField;
	private JCheckBox shuffleBox;
	
	protected void initComponents() {
		
		poolNameField = new JTextField(40);
		poolNameField.setText("");
		String tip = "Name of shared pool used to store IP addresses";
		addLabelAndComponent("poolName", "Pool Name", tip, poolNameField, false, 0);
		
		JPanel tmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));		
		
		ButtonGroup group = new ButtonGroup();
		typeButtons = new JRadioButton[2];
		typeButtons[0] = new JRadioButton("IP Range");
		typeButtons[0].setToolTipText("Init IP addresses using specified IP range");
		typeButtons[0].setSelected(true);
		// Both buttons re-run checkComponentState on click, so the enabled fields follow the
		// choice at once.
		typeButtons[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkComponentState();
			}
		});
		group.add(typeButtons[0]);
		tmp.add(typeButtons[0]);
		
		typeButtons[1] = new JRadioButton("Network Interface(s)");
		typeButtons[1].setToolTipText("Init IP addresses using specified network interface");
		typeButtons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkComponentState();
			}
		});
		group.add(typeButtons[1]);
		tmp.add(typeButtons[1]);
		tip = "Init IP Pool using specified range or using"+
			"specified interface(s)";
		addLabelAndComponent("Type", tip, tmp, false, 0);
		
		addSeparator("IP Address Range");
		rangeField = new JTextField(40);
		rangeField.setText("");
		tip = "Range of ip addresses, or path to a file where range is specified";
		addLabelAndComponent("range", "Range", tip, rangeField, false, 0);
		
		addSeparator("Network Interfaces");
		interfaceField = new JTextField(40);
		interfaceField.setText("");
		tip = "Network Interface Name(s) (regular expression)(E.g. e1000g[0-2]).";
		addLabelAndComponent("range", "Interface(s)", tip , interfaceField, false, 0);
		
		ipv6Box = new JCheckBox();
		tip = "Use (known) IPv6 addresses (else IPv4)";
		addLabelAndComponent("ipv6", "IPv6", tip, ipv6Box, false, 0);
		
		addSeparator("Post Process");
		excludeField = new JTextField(40);
		excludeField.setText("");
		tip = "Exclude reg.exp. Used to exclude specified IP Addresses from IP Pool";
		addLabelAndComponent("exclude", "Exclude", tip, excludeField, false, 0);

		shuffleBox = new JCheckBox();
		tip = "Select to to shuffle, i.e randomly permutes the IP Addresses";
		addLabelAndComponent("shuffle", "Shuffle", tip, shuffleBox, false, 0);
	}

	/**
	 * Dispatches on the parameter name, and names not listed are ignored. The Boolean casts unbox,
	 * so ipv6 and shuffle values must be non-null Booleans.
	 */
	protected void initTaskParameter(TaskParameter taskParameter) {
		if (taskParameter.getName().equals("poolName"))
			poolNameField.setText((String)taskParameter.getValue());
		else if (taskParameter.getName().equals("range")) {
			// Loading the range also sets the mode, and a blank range selects interface mode.
			// checkComponentState is called here because setSelected does not fire the buttons'
			// action listeners.
			setRange((String)taskParameter.getValue());
			checkComponentState();
		}
		else if (taskParameter.getName().equals("networkInterface")) 
			setInterface((String)taskParameter.getValue());
		else if (taskParameter.getName().equals("ipv6"))
			ipv6Box.setSelected((Boolean)taskParameter.getValue());
		else if (taskParameter.getName().equals("exclude"))
			excludeField.setText((String)taskParameter.getValue());
		else if (taskParameter.getName().equals("shuffle"))
			shuffleBox.setSelected((Boolean)taskParameter.getValue());
	}

	protected void applyTaskParameter(TaskParameter taskParameter) {
		if (taskParameter.getName().equals("poolName"))
			taskParameter.setValue(poolNameField.getText());
		if (taskParameter.getName().equals("range")) {
			if (isTypeRange())
				taskParameter.setValue(rangeField.getText());
			else
				taskParameter.setValue("");
		}
		else if (taskParameter.getName().equals("networkInterface"))
			taskParameter.setValue(interfaceField.getText());
		else if (taskParameter.getName().equals("ipv6"))
			taskParameter.setValue(ipv6Box.isSelected());
		else if (taskParameter.getName().equals("exclude"))
			taskParameter.setValue(excludeField.getText());
		else if (taskParameter.getName().equals("shuffle"))
			taskParameter.setValue(shuffleBox.isSelected());
	}

	private void setRange(final String range) {
		// A range of only spaces counts as blank, matching the trim test in
		// IPPoolInitTask.parseRange.
		setTypeRange(range.trim().length() > 0);
		rangeField.setText(range);
	}

	private void setInterface(final String interf) {
		interfaceField.setText(interf);
	}

	private void setTypeRange(boolean isRange) {
		typeButtons[0].setSelected(isRange);
		typeButtons[1].setSelected(!isRange);
	}

	private boolean isTypeRange() {
		return typeButtons[0].isSelected();
	}
	
	/**
	 * The IPv6 box is enabled only in interface mode because the task uses ipv6 only when it
	 * queries interfaces; exclude and shuffle stay editable in both modes.
	 */
	protected void checkComponentState() {
		boolean isRange = isTypeRange();
		rangeField.setEnabled(isRange);
		interfaceField.setEnabled(!isRange);
		ipv6Box.setEnabled(!isRange);
	}
}
