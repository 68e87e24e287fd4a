/*
 * Event that carries the originating property panel alongside the standard EventObject source, so
 * listeners can tell which panel fired it.
 */
package com.brinoro.task.model.gui.objectprops;

import java.util.EventObject;

import javax.swing.JPanel;

public class ObjectPropsEvent extends EventObject {

    private JPanel propsPanel;

    /**
     * Creates a new instance of ObjectPropsEvent
     */
    public ObjectPropsEvent(Object source, JPanel originator) {
        super(source);
        propsPanel = originator;
    }

    public JPanel getOriginator() {
        return propsPanel;
    }
}
