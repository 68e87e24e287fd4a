package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

/**
 * A row of radio buttons, one per OperationDescriptor value, that records the chosen operation and
 * passes button clicks on to its own action listeners. GET_NEXT_VALUE starts selected. A click
 * maps the button's action command back to a descriptor through lookupByName, stores it, then
 * forwards the same event to every listener registered with addActionListener. setSelected changes
 * only the stored value, not which button appears checked.
 */
public class OperationSelector extends JComponent {

    private OperationDescriptor selected;
    /**
     * Holds the listeners added through addActionListener, which fireActionPerformed walks.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public OperationSelector() {
        init();
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
    public OperationDescriptor getSelected() {
        return selected;
    }

    public void setSelected(OperationDescriptor od) {
        this.selected = od;
    }
    
    private void init() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
        final ButtonGroup group = new ButtonGroup();
        
        RadioListener listener = new RadioListener();
        
        for (OperationDescriptor opDescriptor : OperationDescriptor.values()) {
            // Exactly one button, the GET_NEXT_VALUE one, starts checked, and the ButtonGroup
            // keeps the selection exclusive afterwards.
            JRadioButton btn = createButton(opDescriptor, opDescriptor == OperationDescriptor.GET_NEXT_VALUE);
            btn.addActionListener(listener);
            group.add(btn);
            add(btn);
        }
    }
    
    /**
     * A single instance is shared by all the buttons.
     */
    class RadioListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            buttonSelectedAction(e);
        }
    }
    
    private void buttonSelectedAction(ActionEvent e) {
        String opName = e.getActionCommand();
        try {
            // If the lookup fails, the previous selection is kept but listeners are still
            // notified.
            setSelected(OperationDescriptor.lookupByName(opName));
        } catch (DataSourceException ex) {
            // should not happen
        }

        fireActionPerformed(e);
    }

    private void fireActionPerformed(ActionEvent e) {

        Object[] listeners = listenerList.getListenerList();

        // The list stores class and listener pairs, so it is walked backwards in steps of two,
        // notifying the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }       
    }

    /**
     * Sets the initial selection as a side effect, and stores the descriptor's name as the action
     * command that buttonSelectedAction looks up later.
     */
    private JRadioButton createButton(OperationDescriptor od, boolean selected) {
        if (selected) {
            setSelected(od);
        }
        JRadioButton btn = new JRadioButton(od.getVisualName(), selected);
        btn.setActionCommand(od.getName());

        return btn;
    }
}
