package com.brinoro.task.result.gui;

import com.brinoro.task.result.BasicTaskResult;

import javax.swing.JPanel;

/**
 * Abstract superclass for panels that can present custom task
 * result data. Should be able to handle an arbitrary number of
 * result instances and display a task specific set of data in each
 * instance.
 */
public abstract class CustomDataPanel extends JPanel {

    /**
     * Called each time a result is shown, on a panel instance that may be shared, so every field
     * shown must be reset from the given result.
     */
    public abstract void showCustomData(BasicTaskResult result);

}
