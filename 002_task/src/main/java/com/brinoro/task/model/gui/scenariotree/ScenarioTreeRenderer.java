/*
 * Tree cell renderer that picks an icon by node type and labels nodes with their name and an
 * optional instance count. In debug mode it also overlays markers for the current node and for
 * breakpoints, and paints failed nodes red. Debug mode is read from the root's client data, a
 * Boolean, while each other node's client data holds a DebugInfo. The type icons and debug markers
 * are static fields shared by every renderer and loaded on the first getNodeIcon call.
 */
package com.brinoro.task.model.gui.scenariotree;

import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.debug.DebugIcons;
import com.brinoro.task.model.gui.debug.DebugInfo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

import se.pureit.swing.icons.IconFactory;
import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.PureTreeCellRenderer;

/**
 * Tree cell renderer.
 */
public class ScenarioTreeRenderer extends PureTreeCellRenderer {

    /**
     * Static and loaded once by initIcons, so all renderer instances share them.
     */
    protected static Icon taskIcon;
    protected static Icon taskSequenceIcon;
    protected static Icon rootIcon;
    protected static Icon scenarioIcon;

    protected static Icon currentIcon;
    protected static Icon breakIcon;
    protected static Icon currentBreakIcon;

    /**
     * Guards the one-time icon load in getNodeIcon.
     */
    protected static boolean initialized = false;
    
    /**
     * Controls whether labels append the instance count in parentheses.
     */
    private boolean showInstances = false;
    
    public void setShowInstancesCount(boolean show) {
        showInstances = show;
    }
    
    public boolean isShowInstancesCount() {
        return showInstances;
    }

    /**
     * Starts from the type icon. For a non-root node whose root has client data set to true, it
     * adds one marker. A current breakpoint gets the combined marker, a current node the current
     * marker and a breakpoint alone the break marker. A node that is neither keeps the plain icon.
     */
    public Icon getNodeIcon(Object value,boolean expanded, boolean leaf) {
        Icon icon = getNodeIcon(value);


        AbstractInfoNode node = (AbstractInfoNode) value;
        // The root node itself never gets debug markers or red text.
        if (node != null && !node.isRoot()) {

                // Check if in debug        
                AbstractInfoNode root = (AbstractInfoNode) node.getRoot();

                if(root != null && root.getClientData() != null) {
                    // Any non-null client data on the root is cast to Boolean, so it must hold a
                    // Boolean.
                    Boolean bool = (Boolean) root.getClientData();

                    // If in debug, we have DebugInfo as client data
                    DebugInfo di = (DebugInfo) node.getClientData();

                    // Markers and red text apply only when debug mode is true and this node
                    // carries DebugInfo.
                    if(bool.booleanValue() == true && di !=null) {
                    if(di.isCurrent()) {
                        if(di.isBreakPoint()) {
                            icon = new CompoundIcon(icon,currentBreakIcon,getIconTextGap());
                        }
                        else {
                            icon = new CompoundIcon(icon,currentIcon,getIconTextGap());
                        }
                    } else {
                        if(di.isBreakPoint()) {
                            icon = new CompoundIcon(icon,breakIcon,getIconTextGap());
                        }
                    }

                    // Set red if error
                    if(di.isExecutionStatusOk() == false) {
                        setForeground(Color.red);
                    }

                }
                }
            
        }
        return icon;
    }

    /**
     * Checks run from root to distributor to sequence to task, and the first match wins. A value
     * matching none of them gets null.
     */
    public static Icon getNodeIcon(Object value) {
        if (!initialized) {
            initIcons();
        }

        Icon icon = null;

        if (value instanceof TaskSequenceRootNode) {
            icon = rootIcon;
        } else if (value instanceof TaskSequenceDistributorNode) {
            icon = scenarioIcon;
        } else if (value instanceof TaskSequenceNode) {
            icon = taskSequenceIcon;
        } else if (value instanceof TaskNode) {
            icon = taskIcon;
        }

        return icon;
    }

    /**
     * Loads the static icons by collection name and from DebugIcons, then sets the flag last.
     */
    private static void initIcons() {
        IconFactory.getInstance();

        rootIcon = StdIconFactory.getIconFromCollection("Root");
        scenarioIcon = StdIconFactory.getIconFromCollection("Scenario");
        taskSequenceIcon = StdIconFactory.getIconFromCollection("TaskSequence");
        taskIcon = StdIconFactory.getIconFromCollection("Task");
        currentIcon = DebugIcons.getCurrentIcon();
        breakIcon = DebugIcons.getBreakIcon();
        currentBreakIcon = DebugIcons.getCurrentBreakIcon();
        initialized = true;
    }
    
    /**
     * Replaces the label for distributor, sequence and task nodes with the name plus an optional
     * count. A distributor named S with 5 instances shows "S (5)". A count of Integer.MAX_VALUE
     * shows the distribution handler's infinite string instead of the number.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        Component comp = super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);

        // The distributor check comes before the TaskSequenceNode check, so a value matching both
        // gets the distributor label.
        if (value instanceof TaskSequenceDistributorNode) {
            TaskSequenceDistributorNode node = (TaskSequenceDistributorNode)value;
            String val = null;
            if(node.getNoOfInstances() == Integer.MAX_VALUE) {
                val = DistributionHandler.getInfiniteString();
            } else {
                val = "" + node.getNoOfInstances();
            }
            setText(node.getName() + (showInstances ? " (" + val + ")" : ""));
        } else if (value instanceof TaskSequenceNode) {
            TaskSequenceNode node = (TaskSequenceNode)value;
            setText(node.getName() + (showInstances ? " (" + node.getNoOfInstances() + ")" : ""));
        }
        else if (value instanceof TaskNode) {
            TaskNode node = (TaskNode)value;
            setText(node.getName() + (showInstances ? " (" + node.getNoOfInstances() + ")" : ""));
        }

        // Set tooltip to the node text
        String stringValue = tree.convertValueToText(value,sel,expanded,leaf,row,hasFocus);
        // No tooltip for empty text
        if(stringValue != null && stringValue.length() > 0) {
            // An empty text clears the tooltip rather than showing an empty one.
            setToolTipText(stringValue);
        } else {
            setToolTipText(null);
        }

        return comp;
    }
    
    
}
