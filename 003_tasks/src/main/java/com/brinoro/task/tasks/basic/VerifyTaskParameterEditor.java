/*
 * Swing editor for a verify task's ReportResult, fail and conditions parameters. Each condition is
 * a ConditionRow panel, and conditionRows and conditionPanel hold the same rows in the same order.
 * addEmptyRow and removeRow update both before calling checkComponentState, which reads row 0.
 * initTaskParameter rebuilds the rows from the stored vector through VerifyTask.kvvToConditions,
 * and applyTaskParameter turns the rows back into conditions stored via conditionsToKVV. Combo
 * indexes carry meaning: index 0 means fail and and, lvalCombo index 1 is DATA, and opCombo
 * indexes equal Operation ordinals.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.PureSwingUtil;

public final class VerifyTaskParameterEditor extends AbstractTaskCustomParameterEditor {

	private JCheckBox reportResult = new JCheckBox();
	/**
	 * Index 0 (fail) stands for fail=true and index 1 (pass) for false, both when loading and when
	 * applying.
	 */
	private JComboBox failPassCombo = new JComboBox(new String[]{"fail", "pass"});
	private JPanel conditionPanel = new JPanel(new GridLayout(0, 1));

	private List<ConditionRow> conditionRows = new ArrayList<ConditionRow>();
	/**
	 * Compared by reference in applyTaskParameter, so only choosing this list entry becomes
	 * VerifyTask.DATA_MARKER; its toString supplies the DATA label shown in the combo.
	 */
	private static final Object DATA_ITEM = new Object() {
	    public String toString() {
	        return "DATA";
	    }
	};
	
	/**
	 * Starts with one blank row so checkComponentState, which reads row 0, has a row before any
	 * parameter is loaded.
	 */
	public VerifyTaskParameterEditor() {
		addEmptyRow();
	}

	protected void initComponents() {
		addLabelAndComponent("Report Result", "Controls whether result from this task is reported", reportResult, false, 0.0);
		addLabelAndComponent("Fail/Pass", "Fail or pass if condition is met", failPassCombo, false, 0.0);
		addLabelAndComponent("Condition", "Condition to verify", conditionPanel, false, 0.0);			
	}

	protected void initTaskParameter(TaskParameter taskParameter) {
		String name = taskParameter.getName();
		if ("ReportResult".equals(name)) {
			reportResult.setSelected((Boolean)taskParameter.getValue());
		} else if ("fail".equals(name)) {
			failPassCombo.setSelectedIndex(((Boolean)taskParameter.getValue()).booleanValue() ? 0 : 1);
		} else if ("conditions".equals(name)) {
		    // Old rows leave both the panel and the list before the stored conditions are rebuilt,
		    // so loading twice does not duplicate rows.
		    for (ConditionRow row : conditionRows) {
		        conditionPanel.remove(row);
		    }
		    conditionRows.clear();
		    VerifyTask.Condition[] conditions = VerifyTask.kvvToConditions((KeyValueVector)taskParameter.getValue());
		    for (VerifyTask.Condition cond : conditions) {
		        ConditionRow row = new ConditionRow();
		        row.andOrCombo.setSelectedIndex(cond.and ? 0 : 1);
		        // Works because opCombo is filled from Operation.values() in declaration order.
		        row.opCombo.setSelectedIndex(cond.op.ordinal());
		        if (VerifyTask.DATA_MARKER.equals(cond.lval)) {
		            // Index 1 is DATA_ITEM; any other lval goes into the editable combo as literal
		            // text.
		            row.lvalCombo.setSelectedIndex(1);
		        } else {
		            row.lvalCombo.setSelectedItem(cond.lval);
		        }
		        row.rval.setText(cond.rval);
		        conditionRows.add(row);
		        conditionPanel.add(row);
		    }
		    // An empty stored vector still shows one blank row.
		    if (conditionRows.size() == 0) {
		        addEmptyRow();
		    }
		}
	}

	protected void applyTaskParameter(TaskParameter taskParameter) {
		String name = taskParameter.getName();
		if ("ReportResult".equals(name)) {
			taskParameter.setValue(reportResult.isSelected());
		} else if ("fail".equals(name)) {
			taskParameter.setValue(failPassCombo.getSelectedIndex() == 0);
		} else if ("conditions".equals(name)) {
			// Rows map one to one, in order, to conditions. The first row's hidden and/or combo
			// still supplies its and flag, which is and unless a loaded condition set it
			// otherwise.
			VerifyTask.Condition[] conditions = new VerifyTask.Condition[conditionRows.size()];
			for (int i = 0; i < conditions.length; i++) {
			    ConditionRow row = conditionRows.get(i);
			    boolean and = row.andOrCombo.getSelectedIndex() == 0;
			    String lval;
			    if (row.lvalCombo.getSelectedItem() == DATA_ITEM) {
			        lval = VerifyTask.DATA_MARKER;
			    } else {
			        lval = PureSwingUtil.getJComboBoxValue(row.lvalCombo);
			    }
			    // The combo index is turned back into an Operation by ordinal, mirroring the load
			    // step.
			    VerifyTask.Operation op = VerifyTask.Operation.values()[row.opCombo.getSelectedIndex()];
			    String rval = row.rval.getText();
			    conditions[i] = new VerifyTask.Condition(and, lval, op, rval);
			}
			taskParameter.setValue(VerifyTask.conditionsToKVV(conditions));
		}
	}
	
	private void addEmptyRow() {
	    ConditionRow conditionRow = new ConditionRow();
	    conditionRows.add(conditionRow);
	    conditionPanel.add(conditionRow);
	    checkComponentState();
	}
	
	/**
	 * Called from a row's Delete button; the state check that follows disables the first row's
	 * Delete when only one row is left.
	 */
	private void removeRow(ConditionRow conditionRow) {
	    conditionRows.remove(conditionRow);
        conditionPanel.remove(conditionRow);
        checkComponentState();
	}
	
	@Override
	protected void checkComponentState() {
	    int nRows = conditionRows.size();
        conditionRows.get(0).removeRowButton.setEnabled(nRows > 1);
        conditionRows.get(0).setAndOrComboVisible(false);
        for (int i = 1; i < conditionRows.size(); i++) {
            ConditionRow row = conditionRows.get(i);
            row.setAndOrComboVisible(true);
        }
        conditionRows.get(conditionRows.size() - 1).addRowButton.setVisible(true);
        conditionPanel.revalidate();
    }

	/**
	 * One condition editor: and/or, left value, operation and right value, followed by Delete and
	 * Add buttons wired to the enclosing editor's removeRow and addEmptyRow.
	 */
	private class ConditionRow extends JPanel {
	    final String ANDOR_VISIBLE = "andor_visible";
	    final String ANDOR_HIDDEN = "andor_hidden";
	    JPanel andOrComboCards = new JPanel(new CardLayout());
	    JComboBox andOrCombo = new JComboBox();
	    JLabel invisibleAndOrComboComp;
	    JComboBox lvalCombo, opCombo;
	    JTextField rval;
	    JButton addRowButton, removeRowButton;
	    
	    ConditionRow() {
	        // This stuff with replacing the and/or combo for the first
	        // item is relly a bit messy. Ideally the FlowLayout should only
	        // let the and/or combo box take visible space as long as it
	        // is visible, but we still should have a component present in
	        // it's place when it isn't. The card hack seems to be the way
	        // to do that.
	        andOrCombo.setMaximumRowCount(2);
	        andOrCombo.addItem("and");
	        andOrCombo.addItem("or");
	        andOrComboCards.add(new JPanel(), ANDOR_HIDDEN);
            andOrComboCards.add(andOrCombo, ANDOR_VISIBLE);
	        add(andOrComboCards);
	        setLayout(new FlowLayout(FlowLayout.LEFT));
	        // Editable so a literal left value can be typed; the blank first entry keeps DATA_ITEM
	        // at index 1.
	        lvalCombo = new JComboBox();
	        lvalCombo.setEditable(true);
	        lvalCombo.addItem("");
	        lvalCombo.addItem(DATA_ITEM);
	        add(lvalCombo);
	        opCombo = new JComboBox();
	        opCombo.setMaximumRowCount(10);
	        for (VerifyTask.Operation op : VerifyTask.Operation.values()) {
	            opCombo.addItem(op.getDescription());
	        }
	        add(opCombo);
	        rval = new JTextField();
	        rval.setColumns(10);
	        add(rval);
	        removeRowButton = new JButton("Delete", StdIconFactory.getIconFromCollection("RowDelete"));
	        removeRowButton.setMargin(new Insets(1, 2, 1, 2));
	        add(removeRowButton);
	        removeRowButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeRow(ConditionRow.this);
                }
            });
	        addRowButton = new JButton("Add", StdIconFactory.getIconFromCollection("RowAdd"));
	        addRowButton.setMargin(new Insets(1, 2, 1, 2));
	        add(addRowButton);
	        addRowButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    addEmptyRow();
                }
            });
	    }

	    /**
	     * The row keeps its slot in the layout whichever card is shown.
	     */
	    void setAndOrComboVisible(boolean visible) {
	        CardLayout cl = (CardLayout)andOrComboCards.getLayout();
	        cl.show(andOrComboCards, visible ? ANDOR_VISIBLE : ANDOR_HIDDEN);
	    }
	}

	/**
	 * Shows only the condition panel in a frame that exits on close, with the single blank row
	 * from the constructor.
	 */
	public static void main(String[] args) {
	    JFrame f = new JFrame();
	    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    VerifyTaskParameterEditor e = new VerifyTaskParameterEditor();
	    f.getContentPane().add(e.conditionPanel);
	    f.pack();
	    f.setVisible(true);
	}
}
