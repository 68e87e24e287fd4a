package com.brinoro.task.log.gui;

import com.brinoro.task.log.LogRecord;
import com.brinoro.task.log.gui.textview.LogTextPaneView;
import com.brinoro.task.log.gui.textview.LogTextView;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.Document;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.swing.textarea.FindPanel;
import se.pureit.util.i18n.I18N;

/**
 * Class represnting a text and search panel. This panel has a view implemented
 * with LogTextPaneView.
 * 
 */
public class LogTextPanel extends JPanel {

    private LogTableModel model;

    private LogTextView textView;

    private FindPanel findPanel;

    private PureFileChooser fileChooser;

    private boolean automaticRender = true;

    /**
     * Not used in this class.
     */
    private static Boolean isJDK1_4;

    /**
     * Create a LogTextPanel.
     */
    public LogTextPanel() {
        init();
    }

    /**
     * Clears the view.
     */
    public void clear() {
        model.clear();
        // With automatic rendering off, changes to the model only show after renderAll.
        if (automaticRender) {
            textView.renderAll();
        }
    }

    /**
     * Setter for log records.
     * 
     * @param records
     *            The records to set.
     */
    public void setLogRecords(LogRecord[] records) {
        model.setLogRecords(records);
        if (automaticRender) {
            textView.renderAll();
        }
    }

    /**
     * Sets attribute filters.
     * 
     * @param showTime specifies that time column should be show
     * @param showRuntimeID specifies that runtime id column should be show
     * @param showTaskPath specifies that task path column should be show
     * @param showPriority specifies that priority column should be show
     */
    public void setAttributeFilter(boolean showTime, boolean showRuntimeID, boolean showTaskPath, boolean showPriority) {
        model.setAttributeFilter(showTime, showRuntimeID, showTaskPath, showPriority);
        if (automaticRender) {
            textView.renderAll();
        }
    }

    /**
     * Sets a filter the shows only data records which contains a specified
     * substring.
     * 
     * @param type
     *                which type of data to filter, must be one of the
     *                <code>*_TYPE</code> constants
     * @param pattern
     *                to look for in the data specified by {@code type}
     */
    public void setDataFilter(int type, String pattern) {
        // The model applies new filters only when records are set again, so this render may still
        // show the rows filtered by the previous filters.
        model.setDataFilter(type, pattern);
        if (automaticRender) {
            textView.renderAll();
        }
    }

    /**
     * Clears the data filters (all rows will be shown).
     */
    public void clearDataFilters() {
        model.clearDataFilters();
        if (automaticRender) {
            textView.renderAll();
        }
    }

    /**
     * Sets the auto rendering flag. If this flag is set then any changes to the
     * model will immediately render a new view.
     * 
     * @param flag
     *                automatic rendering
     */
    public void setAutomaicRender(boolean flag) {
        automaticRender = flag;
    }

    /**
     * Renders the data from the table model.
     */
    public void renderAll() {
        textView.renderAll();
    }

    /**
     * Creates a find panel if needed and shows it in a separate dialog.
     */
    public void findText() {
        if (findPanel == null) {
            findPanel = new FindPanel();
        }
        Document document = textView.getDocument();
        if (document != null) {
            int caret = textView.getTextComponent().getCaretPosition();
            // When the caret sits at the end, it goes back to the start so a search runs from the
            // top.
            if (caret == document.getLength()) {
                textView.getTextComponent().setCaretPosition(0);
            }
        }
        findPanel.showInDialog(textView.getTextComponent(), false);
    }

    /**
     * Creates a file chooser if needed and saves the current view to a chosen
     * file.
     */
    public void saveToFile() {
        if (fileChooser == null) {
            fileChooser = new PureFileChooser();
        }
        File file = fileChooser.getSaveFile(this);
        // Null means the user cancelled the dialog.
        if (file == null) {
            return;
        }
        try {
            textView.saveToFile(file);
        } catch (IOException e) {
            // On failure, shows the error and skips the success message.
            JOptionPane.showMessageDialog(null, e, "Error!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(null, "WorkerLog saved as: \n" + file.getPath());
    }

    private void init() {
        textView = new LogTextPaneView();
        model = new LogTableModel();
        // The view renders from this model, so all filter and record changes go through the model.
        textView.setLogTableModel(model);
        setLayout(new BorderLayout());
        add((JComponent) textView, BorderLayout.CENTER);
        // A right-click on the text offers find and save.
        JPopupMenu menu = new JPopupMenu();
        menu.add(I18N.getString(LogTextPanel.class, "logText.find")).addActionListener(e -> findText());
        menu.add(I18N.getString(LogTextPanel.class, "logText.save")).addActionListener(e -> saveToFile());
        textView.getTextComponent().setComponentPopupMenu(menu);
    }

}
