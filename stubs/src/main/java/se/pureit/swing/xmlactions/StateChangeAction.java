/*
 * Stand-in for the maker's se.pureit.swing.xmlactions.StateChangeAction, which no registry
 * serves: the action of a toggle id (type="toggle" in the action file). Its state is the
 * action's SELECTED_KEY, which Swing keeps in step with toggle buttons and check box items.
 */
package se.pureit.swing.xmlactions;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureAction;

public class StateChangeAction extends PureAction {

    private final ActionManager manager;
    private final String id;

    StateChangeAction(ActionManager manager, String id, String label) {
        super(id, label);
        this.manager = manager;
        this.id = id;
        setSelected(false);
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    /** Sets the state without running the command. */
    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, Boolean.valueOf(selected));
    }

    public void actionPerformed(ActionEvent e) {
        // Toggle buttons and check box items have flipped the state already.
        Object src = e.getSource();
        if (!(src instanceof JToggleButton || src instanceof JCheckBoxMenuItem))
            setSelected(!isSelected());
        execute();
    }

    public void execute() {
        ActionCommand c = manager.getCommand(id);
        if (c != null)
            c.execute(isSelected());
    }
}
