package com.brinoro.task.model.gui.objectprops;

import java.util.EventListener;

/**
 * Listener to handle events for the ObjectProps(s).
 *
 * @see ObjectPropsEvent
 */
public interface ObjectPropsListener extends EventListener {

    /**
     * Something in the tasks value has been changed e.g. text updated,
     * toogle action on/off etc.
     */
    public void valuesChanged(ObjectPropsEvent evt);
}
