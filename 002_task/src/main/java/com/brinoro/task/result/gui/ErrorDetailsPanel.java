/*
 * Shows a task execution error as its message above its stack trace, in a vertical split of
 * read-only text areas inside a titled border. setError fills both areas and moves each caret to
 * the start. showInDialog wraps this same panel in a modal dialog made on the first call and
 * reused afterwards, so later calls only repack and show it.
 */
package com.brinoro.task.result.gui;

import com.brinoro.task.result.TaskExecutionError;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import se.pureit.swing.util.PureJDialog;
import se.pureit.util.i18n.I18N;

/**
 * Task execution error result panel. Can be used in a dialog or
 * embedded in another container. 
 */
public class ErrorDetailsPanel extends JPanel {
    
    private JTextArea errorMessageTA;
    private JTextArea stackTraceTA;
    /**
     * Made on the first showInDialog call with that call's parent; parents passed on later calls
     * are ignored.
     */
    private PureJDialog dialog;
    
    // --------------------------------- constructors ---------------------------    

    ErrorDetailsPanel() {
        super(new BorderLayout());
        init();       
    }    

    // --------------------------------- public ---------------------------
    
    void setError(TaskExecutionError execError) {
        
        // A null error clears both areas instead of keeping the previous error's text.
        if (execError != null) {
            
            errorMessageTA.setText(execError.getErrorMessage());
            
            String stackTrace = execError.getStackTrace();
            if (stackTrace == null) {
                // A placeholder keeps the trace area from looking blank when the error has no
                // trace.
                stackTrace = "<no stack trace available>";
            }
            
            stackTraceTA.setText(stackTrace);
                                
        } else {
            errorMessageTA.setText("");
            stackTraceTA.setText("");
        }
        
        // Moving the caret to the start keeps each area scrolled to the top of its new text.
        errorMessageTA.setCaretPosition(0);
        stackTraceTA.setCaretPosition(0);
        
    }    
    
    void showInDialog(Component parent) {
        if (dialog == null) {
            // The dialog is placed only when first made; on later calls it opens where it was last
            // left.
            createDialog(parent, true);
            dialog.packAndSetLocation();
        }
        // Packing on every call resizes the dialog to the current error's text.
        dialog.pack();
        dialog.setVisible(true);        
    }

    // --------------------------------- private ---------------------------    
    
    private void createDialog(Component parent, boolean modal) {
      
        // OK only hides the dialog, so the same instance can be shown again.
        Action okAction = new AbstractAction(getText("okBtn.label")) {
            
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
            
        };
            
        // The dialog's content is this panel itself, so setError calls made before showing are
        // what it displays.
        dialog = new PureJDialog(parent, getText("error.label"),
                                 modal, this, okAction, (Action)null);
    }
    
    private void init() {
        
        // The border title uses the same text as the dialog title.
        setBorder(BorderFactory.createTitledBorder(getText("error.label")));
        
        errorMessageTA = new JTextArea(3, 36);
        errorMessageTA.setEditable(false);
        JScrollPane scroll = new JScrollPane(errorMessageTA,
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                
        stackTraceTA = new JTextArea(8, 36);
        stackTraceTA.setEditable(false);
        JScrollPane scroll2 = new JScrollPane(stackTraceTA,
                                              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                
        // Message on top, stack trace below, with a thin divider the user can drag.
        JSplitPane vSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                           scroll,
                                           scroll2);
        vSplit.setDividerSize(5);
        
        add(vSplit, BorderLayout.CENTER);
        
    }
    
    private static String getText(String key) {
        // Text is looked up under BasicTaskResultPanel.class, not this class, with the
        // "resultErrorPanel." prefix.
        return I18N.getString(BasicTaskResultPanel.class, 
                              "resultErrorPanel." + key);
    }

}
