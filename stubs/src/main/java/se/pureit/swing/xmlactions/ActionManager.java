/*
 * Stand-in for the maker's se.pureit.swing.xmlactions.ActionManager, which no registry serves.
 * It reads action definitions from an XML file (see brinoro-actions.xml):
 *   <actions>
 *     <action id="copy-command" label="Copy" tooltip="..." icon="/res/path.png"
 *             accelerator="ctrl C" [type="toggle" selected="true"]/>
 *     <toolbar id="..."> <item action="copy-command"/> <separator/> ... </toolbar>
 *     <menubar id="..."> <menu id="..." label="..."> <item action="..."/> <separator/>
 *                        <menu ...>...</menu> </menu> </menubar>
 *   </actions>
 * and keeps one Swing action per id. Components register ActionCommands for ids; an action runs
 * the command of the current context, or the last registered one when no command has that
 * context, and is enabled as that command is.
 */
package se.pureit.swing.xmlactions;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.pureit.swing.icons.IconFactory;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureAction;

public class ActionManager {

    /** Styles for setJComponentProperties: show the label, the icon, or both (TEXT | ICON). */
    public static final int TEXT = 1;
    public static final int ICON = 2;

    private final String name;
    private final Map<String, Element> actionDefs = new HashMap<String, Element>();
    private final Map<String, Element> uiDefs = new HashMap<String, Element>();
    private final Map<String, PureAction> actions = new HashMap<String, PureAction>();
    private final Map<String, List<ActionCommand>> commands = new HashMap<String, List<ActionCommand>>();
    private final UIFactory uiFactory = new UIFactory(this);
    private Object currentContext;

    public ActionManager(String name) {
        this.name = name;
    }

    /** Reads the action, toolbar, menu and menubar definitions of an action file. */
    public void loadActions(URL url) throws Exception {
        if (url == null)
            throw new FileNotFoundException("No action file for action manager " + name);
        InputStream in = url.openStream();
        try {
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                String id = e.getAttribute("id");
                if (id.length() > 0)
                    (e.getTagName().equals("action") ? actionDefs : uiDefs).put(id, e);
            }
        } finally {
            in.close();
        }
    }

    /** Registers a command; returns the action of its id (a StateChangeAction for toggles). */
    public PureAction addActionCommand(ActionCommand command) {
        List<ActionCommand> list = commands.get(command.getId());
        if (list == null)
            commands.put(command.getId(), list = new ArrayList<ActionCommand>());
        list.add(command);
        command.setActionManager(this);
        PureAction action = getAction(command.getId());
        update(command.getId());
        return action;
    }

    /** The action of id, made from its definition on first use (label = id when undefined). */
    public PureAction getAction(final String id) {
        PureAction a = actions.get(id);
        if (a != null)
            return a;
        Element def = actionDefs.get(id);
        String label = def != null && def.hasAttribute("label") ? def.getAttribute("label") : id;
        if (def != null && "toggle".equals(def.getAttribute("type"))) {
            StateChangeAction toggle = new StateChangeAction(this, id, label);
            toggle.setSelected(Boolean.parseBoolean(def.getAttribute("selected")));
            a = toggle;
        } else {
            a = new PureAction(id, label) {
                public void execute() {
                    ActionCommand c = getCommand(id);
                    if (c != null && c.isEnabled())
                        c.execute();
                }
            };
        }
        if (def != null) {
            if (def.hasAttribute("tooltip"))
                a.putValue(Action.SHORT_DESCRIPTION, def.getAttribute("tooltip"));
            if (def.hasAttribute("icon"))
                a.putValue(Action.SMALL_ICON, IconFactory.getInstance().getIcon(def.getAttribute("icon")));
            if (def.hasAttribute("accelerator"))
                a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(def.getAttribute("accelerator")));
        }
        actions.put(id, a);
        update(id);
        return a;
    }

    /** The command an action of id runs now, or null. */
    public ActionCommand getCommand(String id) {
        List<ActionCommand> list = commands.get(id);
        if (list == null || list.isEmpty())
            return null;
        if (list.size() == 1 || currentContext == null)
            return list.get(list.size() - 1);
        // An id that several panels share goes to the panel shown, and to none on another panel.
        for (ActionCommand c : list)
            if (c.getContext() == currentContext)
                return c;
        return null;
    }

    /** Brings the enabled state of the action of id in line with its command. */
    public void update(String id) {
        PureAction a = actions.get(id);
        if (a != null) {
            ActionCommand c = getCommand(id);
            a.setEnabled(c != null && c.isEnabled());
        }
    }

    public void setCurrentContext(Object context) {
        currentContext = context;
        for (String id : actions.keySet())
            update(id);
    }

    /** Sets the state of a toggle action without running its command. */
    public void setSelected(String id, boolean selected) {
        PureAction a = getAction(id);
        if (a instanceof StateChangeAction)
            ((StateChangeAction) a).setSelected(selected);
    }

    public UIFactory getUIFactory() {
        return uiFactory;
    }

    /**
     * The components of one group of the toolbars built so far: groups are split by separators
     * and counted from 0 over all toolbars in the order they were built. Empty if there is none.
     */
    public JComponent[] getJComponents(int group) {
        List<List<JComponent>> groups = uiFactory.groups;
        if (group < 0 || group >= groups.size())
            return new JComponent[0];
        return groups.get(group).toArray(new JComponent[0]);
    }

    /** Shows label and/or icon on the given buttons: style is TEXT, ICON or TEXT | ICON. */
    public void setJComponentProperties(JComponent[] components, int style) {
        for (JComponent c : components) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null) {
                AbstractButton b = (AbstractButton) c;
                Icon icon = (Icon) b.getAction().getValue(Action.SMALL_ICON);
                b.setIcon((style & ICON) != 0 ? icon : null);
                // Without an icon the label stays, so a button never goes blank.
                b.setHideActionText((style & TEXT) == 0 && icon != null);
            }
        }
    }

    Element getDefinition(String id, String tag) {
        Element e = uiDefs.get(id);
        return e != null && e.getTagName().equals(tag) ? e : null;
    }
}
