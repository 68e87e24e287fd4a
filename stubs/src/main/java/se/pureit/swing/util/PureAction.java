/*
 * Stand-in for the maker's se.pureit.swing.util.PureAction, which no registry serves: a Swing
 * action with an id (its action command) and a label, whose work is done in execute().
 */
package se.pureit.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class PureAction extends AbstractAction {

    public PureAction(String id, String label) {
        super(label);
        putValue(ACTION_COMMAND_KEY, id);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }

    public abstract void execute();
}
