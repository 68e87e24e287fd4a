/*
 * Contract for a view that shows a LogTableModel's records as text: set the model, render
 * everything, then read the resulting document or save it.
 */
package com.brinoro.task.log.gui.textview;

import com.brinoro.task.log.gui.LogTableModel;

import java.io.File;
import java.io.IOException;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public interface LogTextView
{
    public void setLogTableModel(LogTableModel model);

    public void renderAll();

    public void saveToFile(File file) throws IOException;

    public JTextComponent getTextComponent();

    public Document getDocument();
}
