/*
 * A Swing panel that shows one debug snapshot of a task run in three bottom tabs: the task result,
 * its log records, and the properties of the task node behind it. The constructor builds the tabs
 * while scenarioModel is still null, so setScenarioModel must be called before showResult to hand
 * the model to the result and properties tabs and to the introspection step. showResult fills all
 * three tabs from a DebugInfo, or clears them all when given null.
 */
package com.brinoro.task.model.gui.debug;

import com.brinoro.task.log.gui.LogTextPanel;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.gui.objectprops.ObjectPropsHandler;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.gui.BasicTaskResultPanel;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.exec.ScenarioPreparer;
import com.brinoro.task.runtime.exec.TaskExecNode;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.pureit.util.i18n.I18N;

public final class ResultPanel extends JPanel {

    /**
     * Turns a TaskExecNode from the debug snapshot back into a TaskNode for the properties tab.
     */
    ScenarioPreparer preparer;
    ScenarioModel scenarioModel;

    BasicTaskResultPanel resultPanel;
    LogTextPanel logPanel;
    ObjectPropsHandler objectPropsHandler;
    
    public ResultPanel( ScenarioPreparer prep) {
        super( new BorderLayout());
        preparer = prep;
        init();
    }
    
    public void setScenarioModel( ScenarioModel model) {
        scenarioModel = model;
        resultPanel.setScenarioModel(scenarioModel);
        objectPropsHandler.setScenarioModel(scenarioModel);
    }
    
    /**
     * Each branch updates all three tabs, so no tab keeps stale content from the previous
     * snapshot.
     */
    public void showResult( DebugInfo di) {
        if( di != null) {
            setResult(di.getResult());
            logPanel.setLogRecords(di.getLogRecords());
            TaskExecNode texec = di.getTaskExecNode();
            if( texec != null) {
                try {
                    // introspect needs the model set by setScenarioModel; a TaskException leaves
                    // the properties tab empty, while the result and log tabs still show the new
                    // snapshot.
                    TaskNode tnode = preparer.introspect(texec, scenarioModel);
                    objectPropsHandler.showObject(tnode, 2);
                } catch( TaskException te) {
                    // should not happen 
                    System.err.println("internal error: " + te);
                    objectPropsHandler.showObject(null);
                }
            } else {
                objectPropsHandler.showObject(null);
            } 
        } else {
            // clear 
            setResult(null);
            logPanel.setLogRecords(null);
            objectPropsHandler.showObject(null);
        }
    }
    
    private void setResult( BasicTaskResult res) {
        resultPanel.setResultObject(res);
    }
    
    private void init() {
        resultPanel = new BasicTaskResultPanel( false, scenarioModel);
        // This local variable shadows the logPanel field: the tab receives the titled wrapper,
        // while createLogPanel stores the inner LogTextPanel in the field that showResult fills.
        JPanel logPanel = createLogPanel();
        objectPropsHandler = new ObjectPropsHandler();
        
        JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.BOTTOM);
        tabbedPane.addTab( getText("result.title"), null, resultPanel, getText("result.info"));
        tabbedPane.addTab( getText("log.title"), null, logPanel, getText("log.info"));
        tabbedPane.addTab( getText("task.title"), null, objectPropsHandler, getText("task.info"));
        add( tabbedPane, BorderLayout.CENTER);
    }
    
    private JPanel createLogPanel() {
        JPanel panel = new JPanel( new BorderLayout());
        panel.setBorder( BorderFactory.createTitledBorder( getText("log.title")));
        logPanel = new LogTextPanel();
        logPanel.setAttributeFilter( true, false, false, true);
        panel.add( logPanel, BorderLayout.CENTER);
        return panel;
    }
    
    private static String getText(String key) {
        // Keys are resolved against DebugPanel's bundle with a "resultPanel." prefix, so
        // "log.title" is looked up as "resultPanel.log.title".
        return I18N.getString( DebugPanel.class, "resultPanel." + key);
    }

}
