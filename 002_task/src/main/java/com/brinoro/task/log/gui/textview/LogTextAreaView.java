/*
 * Swing panel that shows a LogTableModel as plain text in a read-only, scrollable text area.
 * renderAll rebuilds the whole text: each cell goes through a LogRenderer, and its string is
 * appended to the area's document, one line per row. The rendered text can then be written to a
 * Writer or a file.
 */
package com.brinoro.task.log.gui.textview;

import com.brinoro.task.log.gui.LogRenderer;
import com.brinoro.task.log.gui.LogTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class LogTextAreaView
    extends JPanel
    implements LogTextView
{
    private JTextArea       textArea;
    /**
     * Replaced by setLogTableModel; init installs an empty default model, so renderAll also works
     * before a model is set.
     */
    private LogTableModel   model;
    private LogRenderer     renderer;

    public LogTextAreaView()
    {
        init();
        renderer = new LogRenderer();
    }

    public void setLogTableModel(LogTableModel model) {
        this.model = model;
    }

    public void renderAll() {
        doRenderAll();
    }

    public JTextComponent getTextComponent() {
        return textArea;
    }

    public Document getDocument() {
        return textArea.getDocument();
    }

    public void saveToFile(File file) throws IOException {
        // FileWriter uses the platform's default character encoding.
        FileWriter writer = new FileWriter(file);
        write(writer);
        writer.close();
    }

    public void write(Writer out) throws IOException {
        // Writes the document's text as last rendered; it does not render again.
        textArea.write(out);
    }

    private void init() {
        model = new LogTableModel();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());

        textArea = new JTextArea(50,20);
        textArea.setEditable(false);
        textArea.setBackground(Color.white);

        JScrollPane scrollPane = new JScrollPane(textArea,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // A small preferred and minimum size lets the panel shrink below the text area's 50-row,
        // 20-column size, and the scroll bars take over.
        scrollPane.setPreferredSize(new Dimension(50,50));
        scrollPane.setMinimumSize(new Dimension(50,50));

        add(scrollPane, BorderLayout.CENTER);
    }

    private void doRenderAll()
    {
        // Clearing first means each render starts from an empty document instead of adding to the
        // previous text.
        textArea.setText("");
        textArea.setCaretPosition(0);

        int count = model.getRowCount();
        int nCols = model.getColumnCount();
        Document doc = textArea.getDocument();
        for (int i = 0; i < count; ++i)  {
            insertLogRecord(doc, i, nCols);
        }
        addString(doc, "");
        // Moving the caret to the end scrolls the view to the last row.
        textArea.setCaretPosition(doc.getLength());
    }

    private void insertLogRecord(Document doc, int row, int nCols) {

        for (int col = 0; col < nCols; ++col) {
            Object value = model.getValueAt(row, col);
            // getStringValue is read right after render for the same cell. Cells are appended with
            // no separator, so any spacing must come from the renderer's strings.
            renderer.render(model, value, row, col);
            addString(doc, renderer.getStringValue());
        }

        addString(doc, "\n");
    }

    private void addString(Document doc, String text) {
        try {
            doc.insertString(doc.getLength(), text, null);
        }
        catch (BadLocationException e) {
            System.out.println(e);
        }
    }
}
