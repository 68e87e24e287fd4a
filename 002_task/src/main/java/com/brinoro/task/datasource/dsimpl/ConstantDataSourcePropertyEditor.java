/*
 * Swing editor with a single text field for the constant: setDataSource fills the field from the
 * data source, and apply stores its text back.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;

import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.util.i18n.I18N;

/**
 * The Constant data source property editor.
 */
public class ConstantDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor {

    private JTextField constValueTF;

    public ConstantDataSourcePropertyEditor() {
    }

    public void setDataSource(DataSource ds) {
        super.setDataSource(ds);

        ConstantDataSource cds = (ConstantDataSource)ds;
        constValueTF.setText(cds.getConstValue());
    }

    public void apply() {
        super.apply();

        ConstantDataSource cds = (ConstantDataSource)dataSource;
        // Because of the trim, leading and trailing spaces cannot be part of the stored constant.
        cds.setConstValue(constValueTF.getText().trim());
    }

    protected void addAdditionalFields(JPanel panel) {

        constValueTF = new JTextField(16);
        addField(panel, getText("constant.value.label"),
                 constValueTF, getText("constant.value.desc"));
    }

    private static String getText(String key) {
        return I18N.getString(ConstantDataSourcePropertyEditor.class, key);
    }
}
