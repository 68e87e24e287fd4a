/*
 * Tests one data source: it reopens the source, lets the user build or type a parameter
 * expression, and shows the value the DataSourceModel resolves for it. showInDialog takes the
 * editor's current source, and init closes and reopens it, rebuilds the form rows, titles the
 * border with the source name and fills in the expression. Both the Test button and Enter in the
 * parameter field send text to runTest. On failure the message appears in angle brackets in the
 * result field and in a message box. Cancel closes the source and hides the dialog.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.model.DataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.util.PureJDialog;
import se.pureit.util.i18n.I18N;

public class DataSourceTestPanel extends JPanel {
    
    private DataSourceModel dataSourceModel;

    /**
     * Set by init; doUpdateParam, doOpen and doClose use it without a null check, so they rely on
     * init having run first.
     */
    private DataSource currentDataSource;
    private TitledBorder border;

    private JPanel paramsPanel;
    private ElementComboBox elementCB;
    private OperationSelector operationS;
    private JTextField parameterTF;
    private JTextField resultTF;

    private PureJDialog dialog;

    public DataSourceTestPanel(DataSourceModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;

        setLayout(new BorderLayout());
        add(createMainPanel(), BorderLayout.CENTER);
    }
    
    public void setDataSourceModel(DataSourceModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;
    }
        
    public void showInDialog(DataSourceEditor editor) {
        if (dialog == null) {
            createDialog(editor, true);
            dialog.packAndSetLocation();
        }

        init(editor.getCurrentDataSource());

        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * The source is reopened before resetPanel reads its elements, and the expression is built
     * last, once the element row reflects this source.
     */
    private void init(DataSource ds) {
        currentDataSource = ds;
        doReset();
        resetPanel();

        // The title is the "title" text, a space, then the source name.
        border.setTitle(getText("title") + " " + currentDataSource.getName());

        doUpdateParam();
    }
    
    /**
     * Unlike the generator panel, the source name is always present, and the element is tested by
     * visibility because resetPanel hides the element combo rather than disabling it. Source
     * "orders" with element "id" gives "$orders.id." followed by the operation.
     */
    protected void doUpdateParam() {
        StringBuffer buf = new StringBuffer();

        buf.append('$');
        buf.append(currentDataSource.getName());
        buf.append('.');

        if (elementCB.isVisible() && elementCB.getSelectedItem() != null) {
            buf.append(elementCB.getSelectedItem());
            buf.append('.');
        }

        buf.append(operationS.getSelected());
        
        parameterTF.setText(buf.toString());
    }
    
    /**
     * Runs the text exactly as typed, so hand-edited expressions can be tested without using the
     * selectors.
     */
    protected void doUpdateFromText(String txt) {
        runTest(txt);
    }

    protected void doRunTest() {
        String param = parameterTF.getText();
        runTest(param);
    }

    /**
     * On success the resolved value replaces the result text. On a DataSourceException,
     * handleError shows the message instead.
     */
    protected void runTest(String param) {
        try {
            String val = dataSourceModel.getParamValue(param);
            resultTF.setText(val);
        } catch (DataSourceException e) {
            handleError(e);
        }
    }
                
    /**
     * Closing first makes each dialog showing start from a freshly opened source.
     */
    protected void doReset() {
        doClose();
        doOpen();
    }

    /**
     * Close failures are swallowed, so a reset still goes on to open a source that was never open.
     */
    protected void doClose() {
        try {
            currentDataSource.close();
        } catch (DataSourceException e) {
            // no action
        }
    }

    protected void doOpen() {
        try {
            currentDataSource.open();
        } catch (DataSourceException e) {
            handleError(e);
        }
    }
    
    /**
     * The source is closed before the dialog hides.
     */
    protected void doCancel() {
        doClose();
        
        if (dialog != null) dialog.setVisible(false);
    }

    /**
     * A message "timeout" appears as "<timeout>" in the result field, and the same message is also
     * shown in a modal error box.
     */
    protected void handleError(DataSourceException e) {
        String val = "<" + e.getMessage() + ">";
        resultTF.setText(val);

        JOptionPane.showMessageDialog(this, e.getMessage(), getText("error.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The dialog's OK slot is labelled as a test button and runs the test without closing; only
     * the cancel action hides the dialog.
     */
    private void createDialog(Component parent, boolean modal) {

        Action okAction = new AbstractAction(getText("testBtn.title")) {
            public void actionPerformed(ActionEvent e) {
                doRunTest();
            }
        };

        Action cancelAction = new AbstractAction(getText("cancelBtn.title")) {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };

        dialog = new PureJDialog(parent, getText("title"), modal, this, okAction, cancelAction);
    }

    /**
     * Returns the bordered parameter panel itself. At construction no source is set yet, so
     * resetPanel leaves the element combo hidden and out of the layout.
     */
    JPanel createMainPanel() {
        //Main Panel
        paramsPanel = new JPanel(new AlignLayout());

        border = new TitledBorder("");
        paramsPanel.setBorder(border);

        // Element
        elementCB = new ElementComboBox();
        elementCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUpdateParam();
            }
        });

        // Operation
        operationS = new OperationSelector();
        operationS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUpdateParam();
            }
        });

        // Parameter
        parameterTF = new JTextField(20);
        parameterTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUpdateFromText(parameterTF.getText());  
            }
        });

        // Result
        resultTF = new JTextField(20);
        resultTF.setEditable(false);

        resetPanel();
        
        return paramsPanel;
    }
    
    /**
     * Rebuilds the rows from scratch each time. The element row is added only when the current
     * source has elements, followed by operation, parameter and result, and any previous result is
     * cleared.
     */
    protected void resetPanel() {
        paramsPanel.removeAll();
                        
        // Element
        if (currentDataSource != null && currentDataSource.getElements() != null) {
            elementCB.setDataSource(currentDataSource);
            addField(paramsPanel, getText("element.label"), elementCB, getText("element.help"));
            elementCB.setVisible(true);
        } else {
            elementCB.setVisible(false);
        }
        
        resultTF.setText("");

        addField(paramsPanel, getText("operation.label"), operationS, getText("operation.help"));
        addField(paramsPanel, getText("parameter.label"), parameterTF, getText("parameter.help"));
        addField(paramsPanel, getText("result.label"), resultTF, getText("result.help"));
    }

    protected void addField(JPanel panel, String label, JComponent jComp, String toolTip) {
        JLabel lbl = new JLabel(label + ": ", JLabel.RIGHT);
        lbl.setToolTipText(toolTip);
        panel.add(lbl);
        
        jComp.setToolTipText(toolTip);
        panel.add(jComp);
    }

    /**
     * Looked up against DataSourceEditor's resources with the prefix "dataSourceTestPanel.".
     */
    private static String getText(String key) {
        return I18N.getString(DataSourceEditor.class, "dataSourceTestPanel." + key);
    }

}
