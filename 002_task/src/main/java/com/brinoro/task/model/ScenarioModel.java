/*
 * Central scenario state: a tree of task sequences, this scenario's custom task types and its data
 * sources. Alongside these sit static system task types, a generic tasks mapping and a task class
 * loader shared by every instance. Setters and the add and remove methods fire
 * ScenarioModelEvents, and fireScenarioModelEvent maps each internal event code to one listener
 * method. Task types are compared by class path, and a type that matches a system type is never
 * added as custom. The class loader is checked before it is handed out or used for reloading, and
 * is replaced with a new TaskClassLoader when the current one asks to be reloaded.
 */
package com.brinoro.task.model;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.impl.DataSourceModelImpl;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.runtime.TaskClassLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.swing.util.PureSwingUtil;

public class ScenarioModel implements Serializable
{
    /**
     * Shared by all instances and replaced by checkClassLoader. A loader of another class, set
     * through setTaskClassLoader, is never replaced.
     */
    private static ClassLoader taskClassLoader = new TaskClassLoader();
    /**
     * Static, so it is not saved when a ScenarioModel is serialized, and every instance sees the
     * same list.
     */
    private static Vector systemTaskTypes;
    private static Properties genericTasksMapping;

    private ScenarioTreeModel scenarioTreeModel;
    /**
     * Stays null until it is set, imported or first added to. Most readers treat null as an empty
     * list; getCustomTaskTypes returns it as is.
     */
    private Vector customTaskTypes;

    private DataSourceModel dataSourceModel;
    /*
    * Task type filters for getAllTaskTypes()
    */
    public static final int ALL                     = 0;
    /**
     * Filter codes for the private getAllTaskTypes; a value other than these three selects
     * nothing.
     */
    public static final int VERIFIED                = 1;
    public static final int NOT_VERIFIED            = 2;

    private EventListenerList scenarioModelListeners    = new EventListenerList();
    /**
     * Codes used by the fire methods to choose a listener method in fireScenarioModelEvent; the
     * code itself is not put into the event.
     */
    private static final int SCENARIO_TREE_MODEL_CHANGED = 1;
    private static final int SYSTEM_TASK_TYPES_CHANGED   = 2;
    private static final int CUSTOM_TASK_TYPES_ADDED     = 3;
    private static final int CUSTOM_TASK_TYPES_REMOVED   = 4;
    private static final int CUSTOM_TASK_TYPES_CHANGED   = 5;
    private static final int DATA_SOURCE_CHANGED         = 6;
    private static final int DEFAULT_TASK_CHANGED        = 7;
    /*
    * Parts to import into a scenario
    */
    public static final int ALL_ELEMENTS                = -1;
    /**
     * Bit flags, combined with OR, for importScenarioModel. ALL_ELEMENTS is -1, with every bit
     * set, so every test passes. Example: CUSTOM_TASK_ELEMENTS | DATA_SOURCE_ELEMENTS is 5, which
     * imports custom tasks and data sources and leaves the tree alone.
     */
    public static final int CUSTOM_TASK_ELEMENTS        = 1;
    public static final int SCENARIO_ELEMENTS           = 2;
    public static final int DATA_SOURCE_ELEMENTS        = 4;
    
    public ScenarioModel()
    {
        // Starts with an empty root and a new data source model; custom task types stay null.
        scenarioTreeModel = new ScenarioTreeModel(new TaskSequenceRootNode());
        dataSourceModel = new DataSourceModelImpl();
    }

    /** 
     * Import parts of scenarioModel
     * @param tmpScenarioModel imported scenario
     * @param elementsToLoad element to load from imported scenario
     */
    public void importScenarioModel(ScenarioModel tmpScenarioModel, int elementsToLoad) {

        // Only direct children of the imported root that are TaskSequenceDistributorNodes are
        // taken. If the root is not a TaskSequenceRootNode, no tree nodes are imported.
        if ((elementsToLoad & SCENARIO_ELEMENTS) != 0) {
            ScenarioTreeModel stm = tmpScenarioModel.getScenarioTreeModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)stm.getRoot();
            if (root instanceof TaskSequenceRootNode){
                Vector v = new Vector(root.getChildCount());
                for(Enumeration e = root.children(); e.hasMoreElements();){
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
                    if (node instanceof TaskSequenceDistributorNode){
                        v.addElement(node);
                    }
                }
                // Nodes are added only after the enumeration of the imported root has finished. If
                // addDistributorNode moves a node into this tree, its removal from the old parent
                // then cannot disturb the loop.
                for (Enumeration e = v.elements(); e.hasMoreElements();){
                    TaskSequenceDistributorNode node = (TaskSequenceDistributorNode)e.nextElement();
                    scenarioTreeModel.addDistributorNode(node);
                }
            }
        }
        if ((elementsToLoad & CUSTOM_TASK_ELEMENTS) != 0) {
            Vector taskTypes = tmpScenarioModel.getCustomTaskTypes();
            if (taskTypes !=null) {
                for(Enumeration e = taskTypes.elements(); e.hasMoreElements();){
                    // Going through addCustomTaskType skips system types and replaces any custom
                    // type with the same class path, firing one added event per type.
                    addCustomTaskType((TaskNode)e.nextElement());
                }
            }
        }
        if ((elementsToLoad & DATA_SOURCE_ELEMENTS) != 0) {
            Collection c = tmpScenarioModel.getDataSourceModel().getDataSources();
            for(Iterator e = c.iterator(); e.hasNext();){
                DataSource ds = (DataSource)e.next();
                // Data sources go straight into the data source model, so no DATA_SOURCE_CHANGED
                // event is fired here.
                dataSourceModel.addDataSource(ds);
            }
        }
    }

    public void setScenarioTreeModel(ScenarioTreeModel treeModel)
    {
        this.scenarioTreeModel = treeModel;
        fireScenarioTreeModelChanged(this);
    }

    public ScenarioTreeModel getScenarioTreeModel()
    {
        return scenarioTreeModel;
    }

    public static void setTaskClassLoader(ClassLoader cl)
    {
        taskClassLoader = cl;
    }

    public static ClassLoader getTaskClassLoader()
    {
        // Checked on every call, so a caller may get a new loader once the current one reports
        // that it should reload.
        checkClassLoader();
        return taskClassLoader;
    }

    public void reloadCustomTasks()
    {
        checkClassLoader();
        Vector reloadedTasks = null;
        if (customTaskTypes != null) {
            // Introspects the existing custom types again with the current loader, which may just
            // have been replaced.
            reloadedTasks = TaskBeanInfoUtil.introspectTasks(customTaskTypes,
                                                             taskClassLoader);
        }

        // If there are no custom types, or introspection returns null, the list and the listeners
        // are left alone. Otherwise the result replaces the list and fires
        // CUSTOM_TASK_TYPES_CHANGED.
        if (reloadedTasks != null) {
            setCustomTaskTypes(reloadedTasks);
        }
    }

    /**
     * Static and fires no event; the mapping is stored as given and shared by all instances.
     */
    public static void setGenericTasksMapping(Properties props)
    {
        genericTasksMapping = props;
    }

    public static Properties getGenericTasksMapping()
    {
        return genericTasksMapping;
    }

    public static void setSystemTaskTypes(Vector types)
    {
        // Static and fires no listener event; the types are introspected with the shared loader
        // once they are stored.
        systemTaskTypes = types;

        TaskBeanInfoUtil.introspectTasks(systemTaskTypes, taskClassLoader);

        if (systemTaskTypes != null && !systemTaskTypes.isEmpty()) {
            //  Set the first element as the default task node.
           TaskNode.setDefaultTaskNode((TaskNode)systemTaskTypes.elementAt(0));
        }
    }

    public static Vector getSystemTaskTypes()
    {
        return systemTaskTypes;
    }

    public static boolean isSystemTaskType(TaskNode type)
    {
        // Matches by equal class path, not by object identity.
        if (systemTaskTypes != null) {
            for(Enumeration e = systemTaskTypes.elements(); e.hasMoreElements();){
                TaskNode existingType = (TaskNode)e.nextElement();
                if (type.getClassPath().equals(existingType.getClassPath())) {
                    return true;
                }
            }
        }

        return false;
    }

    /** If all system tasks are verified returns true.
     */
    public static boolean isSystemTaskTypesVerified()
    {
        // A null or empty list counts as all verified.
        if (systemTaskTypes != null) {
            for(Enumeration e = systemTaskTypes.elements(); e.hasMoreElements();){
                TaskNode taskType = (TaskNode)e.nextElement();
                if (!taskType.isVerified()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Return number of not verified system tasks.
     */
    public static int getSystemTaskTypesNotVerifiedCount()
    {
        // Zero when no system types are set.
        int count = 0;

        if (systemTaskTypes != null) {
            for(Enumeration e = systemTaskTypes.elements(); e.hasMoreElements();){
                TaskNode taskType = (TaskNode)e.nextElement();
                if (!taskType.isVerified()) {
                    count++;
                }
            }
        }

        return count;
    }

    public void setCustomTaskTypes(Vector types)
    {
        // Replaces the whole list, null included, without checking it against the system types.
        customTaskTypes = types;
        fireCustomTaskTypesChanged(this);
    }

    public void addCustomTaskType(TaskNode type)
    {
        // Created lazily, so an add works on a model that has no custom types yet.
        if (customTaskTypes == null) {
            customTaskTypes = new Vector();
        }

        // A system type is dropped silently, with no event.
        if (isSystemTaskType(type)) {
            return;
        }

        // Example: custom list [A, B] and a new A' with A's class path becomes [B, A'], with one
        // added event and no removed event.
        for(Enumeration e = customTaskTypes.elements(); e.hasMoreElements();){
            TaskNode existingType = (TaskNode)e.nextElement();
            if (type.getClassPath().equals(existingType.getClassPath())) {
                removeCustomTaskType(existingType, false);
                break;
            }
        }
        customTaskTypes.addElement(type);
        fireCustomTaskTypesAdded(this, type);
    }

    public void removeCustomTaskType(TaskNode type)
    {
        removeCustomTaskType(type, true);
    }

    /**
     * Only the first entry with a matching class path is removed, located by its index.
     */
    private void removeCustomTaskType(TaskNode type, boolean fireEvent)
    {
        if (customTaskTypes != null) {
            int i = 0;
            TaskNode existingType = null;
            for(Enumeration e = customTaskTypes.elements(); e.hasMoreElements();){
                existingType = (TaskNode)e.nextElement();
                if (type.getClassPath().equals(existingType.getClassPath())) {
                    // The loop breaks right after the removal, so the Vector's enumeration is not
                    // advanced past the change.
                    customTaskTypes.removeElementAt(i);
                    break;
                }
                i++;
            }
            if (fireEvent) {
                fireCustomTaskTypesRemoved(this, existingType);
            }
        }
    }

    /**
     * \return true if scenario tree is empty
     */

    public boolean isScenarioTreeEmpty()
    {
        return scenarioTreeModel.isEmpty();
    }

    /**
     * \return true if task type is used in the scenario
     */
    public boolean isTaskTypeUsedInScenarioTree(TaskNode checkTask)
    {
        // With no tree model, no type counts as used.
        if (scenarioTreeModel != null) {
            return scenarioTreeModel.isTaskTypeUsedInScenarioTree(checkTask);
        }

        return false;
    }

    /** If all custom tasks are verified returns true.
     */
    public boolean isCustomTaskTypesVerified()
    {
        if (customTaskTypes != null) {
            for(Enumeration e = customTaskTypes.elements(); e.hasMoreElements();){
                TaskNode taskType = (TaskNode)e.nextElement();
                if (!taskType.isVerified()) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean hasContent() {
        if (scenarioTreeModel == null) {
            return false;
        }
        else {
            // Assumes the root is an AbstractInfoNode; the result is true only when the root has
            // at least one child.
            AbstractInfoNode root = (AbstractInfoNode)scenarioTreeModel.getRoot();
            return root.getChildCount() > 0;
        }
    }

    /**
     * Return number of not verified custom tasks.
     */
    public int getCustomTaskTypesNotVerifiedCount()
    {
        int count = 0;

        if (customTaskTypes != null) {
            for(Enumeration e = customTaskTypes.elements(); e.hasMoreElements();){
                TaskNode taskType = (TaskNode)e.nextElement();
                if (!taskType.isVerified()) {
                    count++;
                }
            }
        }

        return count;
    }

    public Vector getCustomTaskTypes()
    {
        // Returns the live vector, not a copy; changes made through it bypass the events fired by
        // addCustomTaskType and removeCustomTaskType.
        return customTaskTypes;
    }

    /** Get a vector of all task types that are verified.
     */
    public Vector<TaskNode>  getAllVerifiedTaskTypes()
    {
        return getAllTaskTypes(VERIFIED);
    }

    /** Get a vector of all task types that need verification.
     */
    public Vector getAllNonVerifiedTaskTypes()
    {
        return getAllTaskTypes(NOT_VERIFIED);
    }

    /** Get a vector of all task types.
     */
    public Vector getAllTaskTypes()
    {
        return getAllTaskTypes(ALL);
    }

    /** Get a vector of task types depending on what argument.
     */
    private Vector getAllTaskTypes(int what)
    {
        // Capacity is only a hint: each missing list adds 10, so no system types and three custom
        // types give 13.
        int size = (systemTaskTypes!=null?systemTaskTypes.size() : 10) +
                            (customTaskTypes!=null?customTaskTypes.size() : 10);
        Vector v = new Vector(size);
        // System types come before custom types, each in list order. Example: system S1 verified
        // and S2 not, custom C1 verified; VERIFIED gives [S1, C1] and NOT_VERIFIED gives [S2].
        if (systemTaskTypes != null) {
            for(Enumeration e = systemTaskTypes.elements(); e.hasMoreElements();){
                TaskNode type = (TaskNode)e.nextElement();
                if (((what == VERIFIED) && type.isVerified()) ||
                     ((what == NOT_VERIFIED) && !type.isVerified()) ||
                      (what == ALL)){
                    v.addElement(type);
                }
            }
        }

        if (customTaskTypes != null) {
            for(Enumeration e = customTaskTypes.elements(); e.hasMoreElements();){
                TaskNode type = (TaskNode)e.nextElement();
                if (((what == VERIFIED) && type.isVerified()) ||
                     ((what == NOT_VERIFIED) && !type.isVerified()) ||
                      (what == ALL)){
                    v.addElement(type);
                }
            }
        }
        return v;
    }

    public void setDataSourceModel(DataSourceModel model) {
        // Replaces the model and fires DATA_SOURCE_CHANGED; the old model's data sources are not
        // carried over.
        dataSourceModel = model;
        fireDataSourceChanged(this);
    }

    public DataSourceModel getDataSourceModel() {
        return dataSourceModel;
    }

    public void setDefaultTaskType(TaskNode defaultTask) {
        // The default is static on TaskNode, so this changes it for every scenario, yet only this
        // model's listeners are told.
        TaskNode.setDefaultTaskNode(defaultTask);
        fireDefaultTaskTypeChanged(this);
    }

    /** Add a ScenarioModelListener. */
    public synchronized void addScenarioModelListener(ScenarioModelListener l) {
        scenarioModelListeners.add(ScenarioModelListener.class, l);
    }

    /** Remove a ScenarioModelListener. */
    public synchronized void removeScenarioModelListener(ScenarioModelListener l) {
        scenarioModelListeners.remove(ScenarioModelListener.class, l);
    }

    private synchronized void fireScenarioTreeModelChanged(Object object) {
       fireScenarioModelEvent(object, SCENARIO_TREE_MODEL_CHANGED);
    }

    private synchronized void fireCustomTaskTypesChanged(Object object) {
       fireScenarioModelEvent(object, CUSTOM_TASK_TYPES_CHANGED);
    }

    private synchronized void fireCustomTaskTypesAdded(Object object, TaskNode type) {
       fireScenarioModelEvent(object, CUSTOM_TASK_TYPES_ADDED, type);
    }

    private synchronized void fireCustomTaskTypesRemoved(Object object, TaskNode type) {
       fireScenarioModelEvent(object, CUSTOM_TASK_TYPES_REMOVED, type);
    }

    /**
     * Public trigger, so changes made inside the DataSourceModel, which this class does not
     * observe, can be announced to listeners.
     */
    public void fireDataSourceChanged() {
        fireDataSourceChanged(this);
    }

    private synchronized void fireDataSourceChanged(Object object) {
       fireScenarioModelEvent(object, DATA_SOURCE_CHANGED);
    }

    private synchronized void fireDefaultTaskTypeChanged(Object object) {
       fireScenarioModelEvent(object, DEFAULT_TASK_CHANGED);
    }

    private synchronized void fireScenarioModelEvent(Object source, int type)
    {
        // Every event except the added and removed ones carries a null target.
        fireScenarioModelEvent(source, type, null);
    }

    /** Notify all listeners that have registered interest for
    * notification on this event type, using an event built
    * from the parameters passed into the fire method.
    */
    private synchronized void fireScenarioModelEvent(Object source,
                                                     int type, Object target) {
        // One event object is shared by all listeners notified in this call.
        ScenarioModelEvent event = new ScenarioModelEvent(source, target);

        // Guaranteed to return a non-null array
        Object[] list = scenarioModelListeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length-2; i>=0; i-=2) {
            if (list[i]==ScenarioModelListener.class) {
                ScenarioModelListener l = (ScenarioModelListener)list[i+1];
                switch (type) {
                    case SCENARIO_TREE_MODEL_CHANGED:
                        l.scenarioTreeModelChanged(event);
                        break;

                    case SYSTEM_TASK_TYPES_CHANGED:
                        l.systemTaskTypesChanged(event);
                        break;

                    case CUSTOM_TASK_TYPES_CHANGED:
                        l.customTaskTypesChanged(event);
                        break;

                    case CUSTOM_TASK_TYPES_ADDED:
                        l.customTaskTypesAdded(event);
                        break;

                    case CUSTOM_TASK_TYPES_REMOVED:
                        l.customTaskTypesRemoved(event);
                        break;

                    case DATA_SOURCE_CHANGED:
                        l.dataSourceChanged(event);
                        break;

                    case DEFAULT_TASK_CHANGED:
                        l.defaultTaskTypeChanged(event);
                        break;
                }
            }
        }
    }


    /**
     * Dump scenario model
     */

    public String toString()
    {
        // Requires a tree model with a root, since the tree is printed last without a null check.
        StringBuffer buf = new StringBuffer();

        buf.append("*** System Tasks ***\n");
        if (systemTaskTypes != null) {
            for(Enumeration e = systemTaskTypes.elements(); e.hasMoreElements();){
                buf.append(e.nextElement());
                buf.append("\n");
            }
        }

        buf.append("*** Custom Tasks ***\n");
        if (customTaskTypes != null) {
            for(Enumeration e = customTaskTypes.elements(); e.hasMoreElements();){
                buf.append(e.nextElement());
                buf.append("\n");
            }
        }

        buf.append("*** Scenarios ***\n");
        buf.append(PureSwingUtil.printTree((DefaultMutableTreeNode)getScenarioTreeModel().getRoot()).toString());

        return(buf.toString());
    }

    //
    //  Private Stuff
    //

    private static boolean shouldReloadTasks()
    {
        // Only a TaskClassLoader can ask to be reloaded; any other loader is kept.
        if (taskClassLoader instanceof TaskClassLoader) {
            return ((TaskClassLoader)taskClassLoader).shouldReload();
        }
        else {
            return false;
        }
    }

    private static void checkClassLoader()
    {
        if (shouldReloadTasks()) {
            // Clearing the field before System.gc() drops this class's reference to the old
            // loader, so the collector may reclaim it and the classes it loaded; gc is only a
            // request.
            taskClassLoader = null;
            System.gc();
            taskClassLoader = new TaskClassLoader();
        }
    }
}
