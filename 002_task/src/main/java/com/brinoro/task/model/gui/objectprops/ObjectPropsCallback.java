/*
 * Callback given the property panel that an action applies to.
 */
package com.brinoro.task.model.gui.objectprops;

import javax.swing.JPanel;

public interface ObjectPropsCallback {

	void propsAction(JPanel props);
}
