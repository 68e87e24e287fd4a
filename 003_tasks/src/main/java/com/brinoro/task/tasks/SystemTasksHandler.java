package com.brinoro.task.tasks;

import com.brinoro.task.model.TaskNode;

import java.util.Properties;
import java.util.Vector;

import se.pureit.util.PrefsHandler;
import se.pureit.util.PureUtil;

/**
 * Builds task type lists from the preferences stored for this class, where each type is an entry
 * named prefix.index.
 */
public class SystemTasksHandler {
    private static final int MAX_WEB_TASK_INDEX = 50;
    
    /**
     * Returns all system task types.
     */
    public static Vector getSystemTaskTypes() {
        Properties props = PrefsHandler.getProperties(SystemTasksHandler.class);
        // Scans indexes 0 to 199. The scan can stop sooner once more than 20 indexes in a row are
        // missing.
        return getSystemTaskTypes(props, "brinoro.task", 200);
    }

    public static Vector getWebSystemTaskTypes() {
        Properties props = PrefsHandler.getProperties(SystemTasksHandler.class);
        // The web list uses the lower cap, so only indexes 0 to 49 are scanned.
        return getSystemTaskTypes(props, "brinoro.task", MAX_WEB_TASK_INDEX);
    }

    /** Returns generic class->task mapping. 
     */
    public static Properties getGenericTasksMapping() {
        return PrefsHandler.getProperties(SystemTasksHandler.class);
    }

    /** Returns system task types indicated by the specified Properties.
     * 
     * Classes to look for are of the form <prefix>.<index> where
     * index starts at 0. The search stops after more than 20
     * consecutive missing indexes or when maxIndex is reached.
     * 
     * Example: brinoro.task.0=se.pureit.brinoro.modules.basic.SleepTask
     * brinoro.task.1=...
     * 
     * Package is specified in <prefix>.<index>.package.
     * 
     * @param props properties containing the task entries
     * @param propertyPrefix prefix of the task properties
     * @param maxIndex maximum index when searching for tasks (can save
     *  some performance...)
     * @return vector of task nodes (name=class name) matching specified prefix
     */
    public static Vector getSystemTaskTypes(Properties props, String propertyPrefix, int maxIndex) {
        Vector taskNodes = new Vector();
        int emptyCount = 0;
        // The scan ends at maxIndex or after 21 missing indexes in a row. A task at index 30 is
        // still found when indexes 9 to 29 are empty, but not when 9 to 30 are empty and it sits
        // at 31.
        for (int i=0; i<maxIndex; i++) {
            String item = props.getProperty(propertyPrefix +"." + String.valueOf(i));
            // This runs before the null check, so getClassName also gets a null item for each
            // missing index.
            String className = PureUtil.getClassName(item);
            String taskPackage = props.getProperty(propertyPrefix + "." + i + ".package");
            if (taskPackage == null) {
                // With no package entry the node goes under "hidden." plus the class name, for
                // example "hidden.SleepTask".
                taskPackage = "hidden." + className;
            }   
            if (item != null) {
                // The node name is the class name and its value is the full property value.
                TaskNode task = new TaskNode(className, "", item, 1, taskPackage.trim());
                taskNodes.addElement(task);
                // A found entry resets the gap counter, so only consecutive gaps count toward the
                // stop.
                emptyCount = 0;
            } else {
                emptyCount ++;
            }
            if (emptyCount > 20) {
                break;
            }
        }
    
        return taskNodes;
    }

}
