/*
 * Builds a form where the user picks a data source, one of its elements and an operation, and
 * assembles them into a parameter expression shown in a text field. Each selector's action
 * listener calls doUpdateParam, which rebuilds the whole expression from the current selections.
 * setDataSourceModel passes the model to the data source combo with ignoreActionEvent raised, so
 * the events that loading causes are dropped, and then rebuilds once. showInDialog creates a modal
 * dialog on first use and reuses it afterwards; OK rebuilds the expression before hiding, and
 * cancel only hides.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.model.DataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.util.PureJDialog;
import se.pureit.util.i18n.I18N;

public class DataSourceParameterGeneratorPanel extends JPanel {
    
    private DataSourceModel dataSourceModel;

    protected PureJDialog dialog;

    private JPanel paramsPanel;
    private DataSourceComboBox dataSourceCB;
    private ElementComboBox elementCB;
    private OperationSelector operationS;
    private JTextField parameterTF;

    /**
     * Raised only while the data source combo is being refilled, so that doUpdateParam ignores the
     * action events the refill fires.
     */
    private boolean ignoreActionEvent;

    public DataSourceParameterGeneratorPanel() {
        setLayout(new BorderLayout());
        add(createMainPanel(), BorderLayout.CENTER);
    }
    
    public void setDataSourceModel(DataSourceModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;

        // Without the flag, each change the combo makes while loading the model would trigger a
        // rebuild against a half-filled list.
        ignoreActionEvent = true;
        dataSourceCB.setDataSourceModel(dataSourceModel);
        ignoreActionEvent = false;

        doUpdateParam();
    }
        
    protected String getParameterString() {
        return parameterTF.getText();
    }
    
    /**
     * Builds "$" plus the source name and a dot, plus the element and a dot, plus the operation's
     * text form. For source "orders" and element "id" this gives "$orders.id." followed by the
     * operation. With no source selected, only "$" and whatever element and operation are set
     * remain.
     */
    protected void doUpdateParam() {

        if (ignoreActionEvent) return;
        
        DataSource ds = (DataSource)dataSourceCB.getSelectedItem();
        
        StringBuffer buf = new StringBuffer();

        buf.append('$');

        if (ds != null) {
            // Refreshes the element list from the selected source before its selection is read, so
            // the element part always belongs to that source.
            elementCB.setDataSource(ds);
            buf.append(ds.getName());
            buf.append('.');
        }

        // ElementComboBox disables itself when the source has no elements, so a stale item is then
        // left out of the string.
        if (elementCB.isEnabled() && elementCB.getSelectedItem() != null) {
            buf.append(elementCB.getSelectedItem());
            buf.append('.');
        }

        buf.append(operationS.getSelected());
        
        parameterTF.setText(buf.toString());
    }

    protected void doCancel() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * Rebuilding here overwrites any text typed into the parameter field, so the field holds the
     * expression built from the selectors when the dialog closes.
     */
    protected void doOk() {
        doUpdateParam();
        
        if (dialog != null) {
            dialog.setVisible(false);
        }

    }

    /**
     * The dialog is built and placed only on the first call; later calls only pack and show it.
     */
    public void showInDialog(JComponent parent, String parameter) {
        
        if (dialog == null) {
            createDialog(parent, true);
            dialog.packAndSetLocation();
        }

        dialog.pack();
        dialog.setVisible(true);
    }
            
    /**
     * The OK and cancel actions take their labels from the resource keys "ok" and "cancel" and
     * call doOk and doCancel.
     */
    private void createDialog(Component parent, boolean modal) {

        Action okAction = new AbstractAction(getText("ok")) {
            public void actionPerformed(ActionEvent e) {
                doOk();
            }
        };

        Action cancelAction = new AbstractAction(getText("cancel")) {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };

        dialog = new PureJDialog(parent, getText("title"), modal, this, okAction, cancelAction);
    }
    
    /**
     * The three selectors share the same rebuild path, while the parameter field has no listener
     * and only displays the result. The rows are added as label and component pairs in the order
     * source, element, operation, parameter.
     */
    JPanel createMainPanel() {

        JPanel panel = new JPanel(new BorderLayout());
        paramsPanel = new JPanel(new AlignLayout());

        dataSourceCB = new DataSourceComboBox();
        dataSourceCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUpdateParam();
            }
        });

        elementCB = new ElementComboBox();
        elementCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUpdateParam();
            }
        });

        operationS = new OperationSelector();
        operationS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUpdateParam();
            }
        });

        parameterTF = new JTextField(20);

        addField(paramsPanel, getText("datasource.label"), dataSourceCB, getText("datasource.info"), true);
        addField(paramsPanel, getText("element.label"), elementCB, getText("element.info"), true);
        addField(paramsPanel, getText("operation.label"), operationS, getText("operation.info"), true);
        addField(paramsPanel, getText("parameter.label"), parameterTF, getText("parameter.info"), false);

        panel.add(paramsPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Adds a right-aligned label with ": " appended and gives the label and the component the same
     * tooltip. When flow is true, the component goes inside a left-aligned FlowLayout wrapper with
     * no gaps, so it keeps its preferred size instead of being placed in the grid directly.
     */
    protected void addField(JPanel panel, String label, JComponent jComp, String toolTip, boolean flow) {
        JLabel lbl; 

        lbl = new JLabel(label + ": ", JLabel.RIGHT);
        lbl.setToolTipText(toolTip);
        panel.add(lbl);

        jComp.setToolTipText(toolTip);

        if (flow) {
            JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            flowPanel.add(jComp);
            panel.add(flowPanel);
        } else {
            panel.add(jComp);
        }
    }

    /**
     * Keys are prefixed with "parameterGenerator." and looked up against this class, so "ok"
     * resolves "parameterGenerator.ok".
     */
    private static String getText(String key) {
        return I18N.getString(DataSourceParameterGeneratorPanel.class, "parameterGenerator." + key);
    }
    
}
