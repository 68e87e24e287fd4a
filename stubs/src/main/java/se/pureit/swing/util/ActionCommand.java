/*
 * Stand-in for the maker's se.pureit.swing.util.ActionCommand, which no registry serves: the
 * work behind an action id for one context (the component that registers it). An ActionManager
 * runs it from the action of the same id; execute(boolean) gets the new state of a toggle.
 */
package se.pureit.swing.util;

import javax.swing.Action;

import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.swing.xmlactions.StateChangeAction;

public class ActionCommand {

    private final Object context;
    private final String id;
    private boolean enabled = true;
    private ActionManager manager;

    public ActionCommand(Object context, String id) {
        this.context = context;
        this.id = id;
    }

    public Object getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (manager != null)
            manager.update(id);
    }

    /** Called by ActionManager.addActionCommand. */
    public void setActionManager(ActionManager manager) {
        this.manager = manager;
    }

    /** For a toggle: flips the state of its action and runs execute(boolean). */
    public void execute() {
        Action a = manager != null ? manager.getAction(id) : null;
        if (a instanceof StateChangeAction) {
            StateChangeAction toggle = (StateChangeAction) a;
            toggle.setSelected(!toggle.isSelected());
            execute(toggle.isSelected());
        }
    }

    public void execute(boolean selected) {
    }
}
