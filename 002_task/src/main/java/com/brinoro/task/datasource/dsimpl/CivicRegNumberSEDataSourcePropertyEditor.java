/*
 * Swing editor that offers two civic number formats, with and without a dash, in a combo.
 * setDataSource shows the data source's format, and apply writes the selected format back.
 * Selecting an entry runs apply at once.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.pureit.util.i18n.I18N;

/**
 * The CivicRegNumberSEDataSource datasource property editor.
 */
public class CivicRegNumberSEDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor {

    private JComboBox formatCB;

    /**
     * The combo is not editable, so apply only ever passes one of these two patterns to setFormat.
     */
    private static String[] formatItems = {
            CivicRegNumberSEDataSource.DEF_FORMAT,
            "yyMMddnnnn"};


    public CivicRegNumberSEDataSourcePropertyEditor() {
    }

    public void setDataSource(DataSource ds) {
        super.setDataSource(ds);

        CivicRegNumberSEDataSource cds = (CivicRegNumberSEDataSource)dataSource;
        // Because the combo is not editable, a format that is not in formatItems leaves the
        // current selection unchanged.
        formatCB.setSelectedItem(cds.getFormat());
    }

    public void apply() {
        super.apply();

        CivicRegNumberSEDataSource cds = (CivicRegNumberSEDataSource)dataSource;
        cds.setFormat((String)formatCB.getSelectedItem());
    }

    protected void addAdditionalFields(JPanel panel) {

        formatCB = new JComboBox(formatItems);
        formatCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        addField(panel, getText("civic.format.label"),
                formatCB, getText("civic.format.desc"));
    }

    private static String getText(String key) {
        return I18N.getString(CivicRegNumberSEDataSourcePropertyEditor.class, key);
    }
}
