/*
 * Stand-in for the maker's se.pureit.swing.textarea FindPanel, which no registry serves: a find
 * bar for a text component, shown in its own dialog. "Find next" searches onward from the caret,
 * selects and marks the next match, or says that there is none.
 */
package se.pureit.swing.textarea;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class FindPanel extends JPanel {

    private final JTextField findField = new JTextField(20);
    private final JCheckBox matchCase = new JCheckBox("Match case");
    private final JLabel status = new JLabel(" ");
    private JTextComponent target;
    private JDialog dialog;
    private Object mark;

    public FindPanel() {
        super(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        line.add(new JLabel("Find:"));
        line.add(findField);
        line.add(matchCase);
        JButton next = new JButton("Find next");
        JButton close = new JButton("Close");
        next.addActionListener(e -> findNext());
        findField.addActionListener(e -> findNext());
        close.addActionListener(e -> dialog.setVisible(false));
        JPanel buttons = new JPanel();
        buttons.add(next);
        buttons.add(close);
        add(line, BorderLayout.NORTH);
        add(status, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Shows this panel in a dialog over target's window, to search target. */
    public void showInDialog(JTextComponent target, boolean modal) {
        removeMark();
        this.target = target;
        Window owner = SwingUtilities.getWindowAncestor(target);
        if (dialog == null || dialog.getOwner() != owner || dialog.isModal() != modal) {
            if (dialog != null) {
                dialog.dispose();
            }
            dialog = new JDialog(owner, "Find", modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
            dialog.add(this);
            dialog.pack();
            dialog.setLocationRelativeTo(target);
        }
        status.setText(" ");
        findField.selectAll();
        dialog.setVisible(true);
    }

    void findNext() {
        if (target == null || findField.getText().length() == 0) {
            return;
        }
        removeMark();
        try {
            Document doc = target.getDocument();
            String text = doc.getText(0, doc.getLength());
            int flags = matchCase.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
            Matcher m = Pattern.compile(Pattern.quote(findField.getText()), flags).matcher(text);
            if (!m.find(Math.min(target.getCaretPosition(), text.length()))) {
                status.setText("Not found: " + findField.getText());
                UIManager.getLookAndFeel().provideErrorFeedback(findField);
                return;
            }
            status.setText(" ");
            target.select(m.start(), m.end());
            // The selection does not show while the dialog has the focus, so the match is marked too.
            mark = target.getHighlighter().addHighlight(m.start(), m.end(),
                    new DefaultHighlighter.DefaultHighlightPainter(target.getSelectionColor()));
            Rectangle r = target.modelToView2D(m.start()).getBounds();
            target.scrollRectToVisible(r);
        } catch (BadLocationException e) {
            status.setText(e.getMessage());
        }
    }

    private void removeMark() {
        if (mark != null) {
            target.getHighlighter().removeHighlight(mark);
            mark = null;
        }
    }
}
