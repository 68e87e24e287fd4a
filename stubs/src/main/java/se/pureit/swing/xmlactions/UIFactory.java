/*
 * Stand-in for the maker's se.pureit.swing.xmlactions.UIFactory, which no registry serves: builds
 * toolbars, menus and menu bars by their id in the action file of its ActionManager, with the
 * manager's actions (toggle ids give toggle buttons and check box items).
 */
package se.pureit.swing.xmlactions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.pureit.swing.util.PureAction;

public class UIFactory {

    private final ActionManager manager;
    /** Toolbar components by group, for ActionManager.getJComponents. */
    final List<List<JComponent>> groups = new ArrayList<List<JComponent>>();

    UIFactory(ActionManager manager) {
        this.manager = manager;
    }

    /** A JToolBar, or null when the file defines no toolbar of that id. */
    public JComponent createToolBar(String id) {
        Element def = manager.getDefinition(id, "toolbar");
        if (def == null)
            return null;
        JToolBar bar = new JToolBar(def.getAttribute("label"));
        bar.setFloatable(false);
        List<JComponent> group = new ArrayList<JComponent>();
        groups.add(group);
        for (Element e : children(def)) {
            if (e.getTagName().equals("separator")) {
                bar.addSeparator();
                groups.add(group = new ArrayList<JComponent>());
            } else if (e.getTagName().equals("item")) {
                PureAction a = manager.getAction(e.getAttribute("action"));
                AbstractButton b = a instanceof StateChangeAction ? new JToggleButton(a) : new JButton(a);
                b.setFocusable(false);
                b.setHideActionText(b.getIcon() != null);
                bar.add(b);
                group.add(b);
            }
        }
        return bar;
    }

    /** A JMenuBar, or null when the file defines no menubar of that id. */
    public JMenuBar createMenuBar(String id) {
        Element def = manager.getDefinition(id, "menubar");
        if (def == null)
            return null;
        JMenuBar bar = new JMenuBar();
        for (Element e : children(def))
            if (e.getTagName().equals("menu"))
                bar.add(menu(e));
        return bar;
    }

    /** A JMenu (a top menu or one inside a menubar), or null when the file has none of that id. */
    public JMenu createMenu(String id) {
        Element def = manager.getDefinition(id, "menu");
        return def == null ? null : menu(def);
    }

    private JMenu menu(Element def) {
        JMenu menu = new JMenu(def.getAttribute("label"));
        menu.setName(def.getAttribute("id"));
        for (Element e : children(def)) {
            if (e.getTagName().equals("separator")) {
                menu.addSeparator();
            } else if (e.getTagName().equals("menu")) {
                menu.add(menu(e));
            } else if (e.getTagName().equals("item")) {
                PureAction a = manager.getAction(e.getAttribute("action"));
                menu.add(a instanceof StateChangeAction ? new JCheckBoxMenuItem(a) : new JMenuItem(a));
            }
        }
        return menu;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }
}
