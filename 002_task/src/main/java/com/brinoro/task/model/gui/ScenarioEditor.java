/*
 * Opens the scenario editor window and reads and writes scenario files. The window holds three
 * tabs over one ScenarioModel: scenarios, task types and parameter generators. The menus and
 * toolbar are built from an XML action file, whose command ids are bound to the file commands
 * here. The inner ScenarioFileHandler parses and writes files through XmlManager. It then hands
 * loaded content to replaceModel or to a partial import, moving back to the Swing event thread for
 * each change to the model or the UI. The recent-files list lives in user preferences and is
 * refreshed after each load or save.
 */
package com.brinoro.task.model.gui;

import com.brinoro.task.datasource.gui.DataSourceEditor;
import com.brinoro.task.datasource.impl.DataSourceModelImpl;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.io.AbstractLoadSaveHandler;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeControl;
import com.brinoro.task.model.gui.tasktype.TaskTypesPanel;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.tasks.SystemTasksHandler;
import com.brinoro.task.xml.XmlManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * The editor: task types, scenarios and parameter generators over one ScenarioModel, in a window
 * whose menus and toolbar come from /brinoro-actions.xml.
 */
public class ScenarioEditor extends JFrame {
    private static final int MAX_RECENT_FILES = 8;

    /**
     * This one instance stays in place for the editor's whole life; loading a file copies content
     * into it rather than replacing it.
     */
    final ScenarioModel scenarioModel = new ScenarioModel();
    final ActionManager actionManager = new ActionManager("editor");
    final TaskTypesPanel taskTypesPanel;
    final ScenarioTreeControl scenarioTreeControl;
    final DataSourceEditor dataSourceEditor;
    final JTabbedPane tabs = new JTabbedPane();
    final ScenarioFileHandler fileHandler = new ScenarioFileHandler();
    /**
     * Holds the recent-files list as one newline-separated string under the key "recentFiles".
     */
    private final Preferences prefs = Preferences.userNodeForPackage(ScenarioEditor.class);
    private JMenu recentFilesMenu;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    new ScenarioEditor().setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        });
    }

    public ScenarioEditor() throws Exception {
        super(getText("title"));
        // System task types and generic mappings are set before any panel is built, so the panels
        // see them from the start.
        ScenarioModel.setSystemTaskTypes(TaskBeanInfoUtil.introspectTasks(SystemTasksHandler.getSystemTaskTypes(),
                ScenarioModel.getTaskClassLoader()));
        ScenarioModel.setGenericTasksMapping(SystemTasksHandler.getGenericTasksMapping());
        // The action definitions are loaded and the file commands are registered before the menu
        // bar and toolbar are created from them below.
        actionManager.loadActions(ScenarioEditor.class.getResource("/brinoro-actions.xml"));
        addFileCommands();

        taskTypesPanel = new TaskTypesPanel(actionManager);
        taskTypesPanel.setScenarioModel(scenarioModel);
        scenarioTreeControl = new ScenarioTreeControl(actionManager);
        scenarioTreeControl.setScenarioModel(scenarioModel);
        dataSourceEditor = new DataSourceEditor(actionManager);
        dataSourceEditor.setScenarioModel(scenarioModel);
        tabs.addTab(getText("scenarios"), scenarioTreeControl);
        tabs.addTab(getText("taskTypes"), taskTypesPanel);
        tabs.addTab(getText("generators"), dataSourceEditor);
        // The shared command ids (create, cut, ...) go to the panel of the tab shown.
        tabs.addChangeListener(e -> actionManager.setCurrentContext(tabs.getSelectedComponent()));
        actionManager.setCurrentContext(scenarioTreeControl);

        setJMenuBar(actionManager.getUIFactory().createMenuBar("main-menubar"));
        // The recent-files menu is found by its component name. The result is null if the menu bar
        // has no menu of that name.
        recentFilesMenu = findMenu(getJMenuBar().getComponents(), "recent-files-menu");
        fileHandler.updateRecentFiles(recentFilesMenu, recentFiles());
        getContentPane().add(actionManager.getUIFactory().createToolBar("main-toolbar"), BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1000, 700);
    }

    /**
     * Binds each file command id from the action file to its behaviour. Open and Import differ
     * only in the flag passed to askAndLoadFile.
     */
    private void addFileCommands() {
        actionManager.addActionCommand(new ActionCommand(this, "file-new-command") {
            public void execute() {
                // A fresh, empty model is copied in, and the current file is cleared, which also
                // removes the file name from the title.
                replaceModel(new ScenarioModel());
                fileHandler.setCurrentFile(null);
            }
        });
        actionManager.addActionCommand(new ActionCommand(this, "file-open-command") {
            public void execute() {
                fileHandler.askAndLoadFile(ScenarioEditor.this, false);
            }
        });
        actionManager.addActionCommand(new ActionCommand(this, "file-import-command") {
            public void execute() {
                fileHandler.askAndLoadFile(ScenarioEditor.this, true);
            }
        });
        actionManager.addActionCommand(new ActionCommand(this, "file-save-command") {
            public void execute() {
                fileHandler.save(ScenarioEditor.this);
            }
        });
        actionManager.addActionCommand(new ActionCommand(this, "file-save-as-command") {
            public void execute() {
                // The current path is passed as the starting choice. It is null when nothing has
                // been loaded or saved yet.
                fileHandler.askAndSaveFile(ScenarioEditor.this, fileHandler.getCurrentPath());
            }
        });
        actionManager.addActionCommand(new ActionCommand(this, "file-exit-command") {
            public void execute() {
                // The window is disposed and the process then exits with status 0.
                dispose();
                System.exit(0);
            }
        });
    }

    /** Shows the content of another model in the model the panels hold. */
    private void replaceModel(ScenarioModel loaded) {
        // Each part that is missing in the loaded model is replaced by an empty one, so the panels
        // never get a null custom task list, generator model or tree.
        scenarioModel.setCustomTaskTypes(loaded.getCustomTaskTypes() != null ? loaded.getCustomTaskTypes() : new Vector());
        scenarioModel.setDataSourceModel(loaded.getDataSourceModel() != null ? loaded.getDataSourceModel()
                : new DataSourceModelImpl());
        scenarioModel.setScenarioTreeModel(loaded.getScenarioTreeModel() != null ? loaded.getScenarioTreeModel()
                : new ScenarioTreeModel(new TaskSequenceRootNode()));
        scenarioModel.fireDataSourceChanged();
        // The panels take the new tree and generators when given the model again.
        taskTypesPanel.setScenarioModel(scenarioModel);
        // Passing the same model again makes each panel take up the new tree and generators.
        scenarioTreeControl.setScenarioModel(scenarioModel);
        dataSourceEditor.setScenarioModel(scenarioModel);
    }

    String[] recentFiles() {
        String list = prefs.get("recentFiles", "");
        // The empty case needs its own check, because splitting "" would yield one empty entry
        // instead of none.
        return list.isEmpty() ? new String[0] : list.split("\n");
    }

    private void fileUsed(File file) {
        // Moves the file to the front and drops any older entry for the same path. For example,
        // [a, b, c] with b used becomes [b, a, c]. The list is then cut to MAX_RECENT_FILES
        // entries.
        List<String> recent = new ArrayList<String>(Arrays.asList(recentFiles()));
        recent.remove(file.getPath());
        recent.add(0, file.getPath());
        prefs.put("recentFiles", String.join("\n", recent.subList(0, Math.min(MAX_RECENT_FILES, recent.size()))));
        // The menu is rebuilt from the stored list, so it shows exactly what was saved.
        fileHandler.updateRecentFiles(recentFilesMenu, recentFiles());
        setTitle(getText("title") + " - " + file.getName());
    }

    /**
     * Searches depth first. Each menu's own name is checked before its submenus, and components
     * that are not JMenus are skipped.
     */
    private static JMenu findMenu(Component[] components, String name) {
        for (Component c : components) {
            if (c instanceof JMenu) {
                JMenu menu = (JMenu) c;
                if (name.equals(menu.getName())) {
                    return menu;
                }
                JMenu found = findMenu(menu.getMenuComponents(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String getText(String key) {
        // Every text key of the editor is looked up with the "editor." prefix.
        return I18N.getString(ScenarioEditor.class, "editor." + key);
    }

    /**
     * Reads and writes scenario files through XmlManager: scenarios, custom task types and
     * parameter generators, as the element flags say.
     */
    class ScenarioFileHandler extends AbstractLoadSaveHandler {
        private final XmlManager xmlManager = new XmlManager();

        /**
         * currentLoadedFile is the superclass's field. The title is kept in step with it and shows
         * only the application title when the file is null.
         */
        void setCurrentFile(File file) {
            currentLoadedFile = file;
            setTitle(getText("title") + (file != null ? " - " + file.getName() : ""));
        }

        String getCurrentPath() {
            return currentLoadedFile != null ? currentLoadedFile.getPath() : null;
        }

        /** Saves everything to the current file, or asks for one when there is none yet. */
        void save(Component parent) {
            // Without a current file this behaves like Save As, with no suggested path.
            if (currentLoadedFile == null) {
                askAndSaveFile(parent, null);
            } else {
                saveFile(parent, currentLoadedFile, false, true);
            }
        }

        /** Save, Save As and the save before Open write the values still being edited too. */
        protected void saveFile(Component parent, File file, boolean doAskWhatToSave, boolean threaded) {
            // Pending edits of the selected tree node are applied first, so the superclass writes
            // them out as well.
            scenarioTreeControl.applyChangesForLastSelectedNode();
            super.saveFile(parent, file, doAskWhatToSave, threaded);
        }

        protected void doSave(File file, int elementsToSave) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                // Each element flag in the bitmask becomes one of XmlManager's booleans: custom
                // task types, scenarios and data sources.
                xmlManager.save(out, scenarioModel, (elementsToSave & CUSTOM_TASK_ELEMENTS) != 0,
                        (elementsToSave & SCENARIO_ELEMENTS) != 0, (elementsToSave & DATA_SOURCE_ELEMENTS) != 0);
            }
            // The stream is closed before the file becomes current. The update goes through the
            // event thread because it touches the menu and the title, and the save may run on
            // another thread.
            onEventThread(() -> {
                currentLoadedFile = file;
                fileUsed(file);
            });
        }

        /**
         * Only parses the file into xmlManager. getElementsToImport and doReadDocument later read
         * what this parse left there.
         */
        protected void doLoadFile(File file) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                xmlManager.load(in);
            }
        }

        protected int getElementsToImport() {
            // Builds a bitmask of the element kinds the parsed document holds. For example, a file
            // with scenarios and generators but no task types gives SCENARIO_ELEMENTS |
            // DATA_SOURCE_ELEMENTS.
            return (xmlManager.isTaskTypesInDocument() ? CUSTOM_TASK_ELEMENTS : 0)
                    | (xmlManager.isScenariosInDocument() ? SCENARIO_ELEMENTS : 0)
                    | (xmlManager.isParameterGeneratorsInDocument() ? DATA_SOURCE_ELEMENTS : 0);
        }

        protected boolean hasContent() {
            return scenarioModel.hasContent();
        }

        protected void doReadDocument(File file, int elementsToLoad) throws IOException {
            final ScenarioModel loaded = xmlManager.getScenarioModel();
            onEventThread(() -> {
                // Loading everything replaces the model and makes the file current. A partial load
                // merges the chosen elements and leaves the current file as it was.
                if (elementsToLoad == ALL_ELEMENTS) {
                    replaceModel(loaded);
                    setCurrentFile(file);
                } else {
                    scenarioModel.importScenarioModel(loaded, elementsToLoad);
                }
                // The file enters the recent list in both cases.
                fileUsed(file);
            });
        }

        private void onEventThread(Runnable r) throws IOException {
            // Runs at once when already on the event thread, because invokeAndWait cannot be
            // called from that thread.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
                return;
            }
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException | InvocationTargetException e) {
                // An exception thrown by the task arrives as the cause of the
                // InvocationTargetException and is passed on inside the IOException. An
                // interruption has no cause, so it is wrapped itself.
                throw new IOException(e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
