/*
 * Stand-in for the maker's se.pureit.swing.filechooser PureFileChooser, which no registry serves:
 * a file chooser that answers the chosen file, or null when the user cancels.
 */
package se.pureit.swing.filechooser;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PureFileChooser extends JFileChooser {

    /** Offers, and selects, a filter for files ending in "." + suffix. */
    public void addFilter(String suffix, String description) {
        FileFilter filter = new FileNameExtensionFilter(description, suffix);
        addChoosableFileFilter(filter);
        setFileFilter(filter);
    }

    public void setSelectedFile(String name) {
        setSelectedFile(new File(name));
    }

    /** Asks for a file to open, with the approve button text set before, if any. */
    public File getOpenFile(Component parent) {
        String approveText = getApproveButtonText();
        setDialogType(OPEN_DIALOG);
        return showDialog(parent, approveText) == APPROVE_OPTION ? getSelectedFile() : null;
    }

    public File getSaveFile(Component parent) {
        return showSaveDialog(parent) == APPROVE_OPTION ? getSelectedFile() : null;
    }

    /** Tells the user that a file could not be loaded. */
    public static void loadFailed(IOException e) {
        JOptionPane.showMessageDialog(null, "The file could not be loaded:\n"
                + (e.getMessage() != null ? e.getMessage() : e.toString()), "Error!", JOptionPane.ERROR_MESSAGE);
    }
}
