/*
 * Stand-in for the maker's se.pureit.swing.filechooser FileChooserField, which no registry serves:
 * a text field for a file path with a "..." button that picks the file in a PureFileChooser.
 * Action listeners hear Enter in the field and every file picked.
 */
package se.pureit.swing.filechooser;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileChooserField extends JPanel {

    private final JTextField textfield;
    private PureFileChooser chooser;

    public FileChooserField(int columns) {
        super(new BorderLayout());
        textfield = new JTextField(columns);
        JButton browse = new JButton("...");
        browse.setMargin(new Insets(0, 2, 0, 2));
        browse.addActionListener(e -> browse());
        add(textfield, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
    }

    public void setText(String path) {
        textfield.setText(path);
    }

    public String getText() {
        return textfield.getText();
    }

    public void addActionListener(ActionListener l) {
        textfield.addActionListener(l);
    }

    private void browse() {
        if (chooser == null) {
            chooser = new PureFileChooser();
        }
        if (getText().length() > 0) {
            chooser.setSelectedFile(getText());
        }
        File file = chooser.getOpenFile(this);
        if (file != null) {
            textfield.setText(file.getPath());
            textfield.postActionEvent();
        }
    }
}
