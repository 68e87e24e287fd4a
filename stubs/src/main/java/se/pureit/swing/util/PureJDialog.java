/*
 * Stand-in for the maker's se.pureit.swing.util.PureJDialog, which no registry serves: a dialog
 * owned by the window of parent, showing content above a row of OK and (when given) Cancel
 * buttons made from the actions. Escape runs the cancel action, or hides the dialog without one.
 */
package se.pureit.swing.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PureJDialog extends JDialog {

    public PureJDialog(Component parent, String title, boolean modal, JComponent content,
                       Action okAction, final Action cancelAction) {
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title,
              modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(okAction);
        buttons.add(ok);
        if (cancelAction != null)
            buttons.add(new JButton(cancelAction));
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (cancelAction != null)
                    cancelAction.actionPerformed(e);
                else
                    setVisible(false);
            }
        }, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        main.add(content, BorderLayout.CENTER);
        main.add(buttons, BorderLayout.SOUTH);
        setContentPane(main);
    }

    /** Packs the dialog and centres it on its owner (on the screen without one). */
    public void packAndSetLocation() {
        pack();
        setLocationRelativeTo(getOwner());
    }
}
