/*
 * Represents a top-level group of task sequences and tasks, carrying a DistributionInfo, an active
 * flag, logical names, metadata, and the delimiters used for variables. The default delimiters
 * come from the system properties brinoro.variable.prefix and brinoro.variable.suffix, falling
 * back to "${" and "}". A prefix of exactly "$" is refused, both when the class loads and in
 * setVariablePrefix. Each node's DistributionInfo is cloned from a default handler shared by the
 * whole class, which is created from the first listed handler type. add and insert accept only
 * TaskSequenceNode or TaskNode children, and clone deep-copies those children and re-parents them.
 */
package com.brinoro.task.model;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.distribution.DistributionInfo;

import java.util.Enumeration;
import java.util.Vector;

public class TaskSequenceDistributorNode extends AbstractInfoNode {
    /**
     * Reserved prefix. A configured variable prefix equal to it is replaced by "${" when the class
     * loads and ignored by the setter.
     */
    private final static String PARAM_GEN_PREFIX = "$";
    public static final String DEFAULT_VAR_PREFIX;
    public static final String DEFAULT_VAR_SUFFIX;
    static {
        String prefix = System.getProperty("brinoro.variable.prefix", "${");
        if (prefix.equals(PARAM_GEN_PREFIX))
            prefix = "${";
        DEFAULT_VAR_PREFIX = prefix;
        DEFAULT_VAR_SUFFIX = System.getProperty("brinoro.variable.suffix", "}");
    }

    /**
     * Base for generated names, looked up through the inherited getText and replaceable with
     * setDefaultTaskSequenceName.
     */
    private static String defaultTaskSeqName = getText("defaultTaskSequenceDistributorName");
    /**
     * Counter shared by all instances. For example, the first two no-arg constructions get the
     * names base+"0" and base+"1", until resetNameSuffix sets the counter back to 0.
     */
    private static int taskSeqNameSuffix = 0;

    /**
     * Transient, so it is not serialized. It is rebuilt on demand and set to null in clones.
     */
    private transient DistributionHandler[] handlers;

    private DistributionInfo distrInfo;
    private static DistributionHandler defDistrHandler;
    
    private boolean active = true;
    private String logicalNames = "";
    private String variablePrefix = DEFAULT_VAR_PREFIX; 
    private String variableSuffix = DEFAULT_VAR_SUFFIX;
    private KeyValueVector metaData;
    
    public static void resetNameSuffix() {
        taskSeqNameSuffix = 0;
    }

    public static void setDefaultTaskSequenceName(String name) {
        defaultTaskSeqName = name;
    }

    /**
     * Appends the current counter value, then increments the counter.
     */
    public TaskSequenceDistributorNode() {
      this(defaultTaskSeqName + taskSeqNameSuffix++);
    }

    /**
     * The first construction creates the shared default handler from the first type returned by
     * listTypes, which must return at least one type. Each node gets its own clone of that
     * handler's DistributionInfo.
     */
    public TaskSequenceDistributorNode(String name) {
      super(name);
      if (defDistrHandler == null ) {
          String types[] = DistributionHandler.listTypes();
          defDistrHandler = DistributionHandler.createHandler(types[0]);
      }
      this.distrInfo = (DistributionInfo) defDistrHandler.getDistributionInfo().clone();
    }
    
    /**
     * Created on the first call with one handler per listed type, in listTypes order, and reused
     * afterwards.
     */
    public DistributionHandler[] getDistributionHandlers() {
        if (handlers == null)     {
            String types[] = DistributionHandler.listTypes();
            handlers = new DistributionHandler[types.length]; 
            for (int i = 0; i < types.length; i++) {
                handlers[i] = DistributionHandler.createHandler(types[i]);
            }
        }
        
        return handlers;
    }
    
    
  public String getVariablePrefix() {
        return variablePrefix;
    }
    
    /**
     * Silently ignores "$", which keeps the previous prefix. A null argument throws
     * NullPointerException.
     */
    public void setVariablePrefix(String variablePrefix) {
        if (!variablePrefix.equals(PARAM_GEN_PREFIX))
            this.variablePrefix = variablePrefix;
    }
    
    public String getVariableSuffix() {
        return variableSuffix;
    }
    
    public void setVariableSuffix(String variableSuffix) {
        this.variableSuffix = variableSuffix;
    }
    
    public KeyValueVector getMetaData() {
        return metaData;
    }
    
    public void setMetaData(KeyValueVector metaData) {
        this.metaData = metaData;
    }
     
    public DistributionInfo getDistributionInfo() {
        return distrInfo;
    }
    
    public void setDistributionInfo(DistributionInfo di) {
        this.distrInfo = di;
    }
    
    /**
     * Reads the instance count from the DistributionInfo, and returns 1 when that is null.
     */
    public int getNoOfInstances() {
        return distrInfo != null ? distrInfo.getInstances() : 1;
    }
    
    /**
     * Never returns null; a null field is reported as "".
     */
    public String getLogicalNames() {
        return logicalNames != null ? logicalNames : "";
    }
    
    public void setLogicalNames(String logicalNames) {
        this.logicalNames = logicalNames;
    }

    public boolean isActive() {
        return active;
      }

    public void setActive (boolean active) {
        this.active = active;
      }
    
    public boolean isLeaf() {
        return getChildCount() <= 0;
    }

    /**
     * Any other node type throws IllegalStateException before anything is added.
     */
    public void add(AbstractInfoNode node) {
        if ((node instanceof TaskSequenceNode) || (node instanceof TaskNode)) {
            super.add(node);
        } else {
            throw new IllegalStateException("TaskSequenceDistributorNode can only have TaskSequence or TaskNode objects as childs. " + node.getClass() + " is invalid");
        }
    }

    public void insert(AbstractInfoNode node, int index) {
        if ((node instanceof TaskSequenceNode) || (node instanceof TaskNode)) {
            super.insert(node, index);
        } else {
            throw new IllegalStateException("TaskSequenceDistributorNode can only have TaskSequence or TaskNode objects as childs. " + node.getClass() + " is invalid");
        }
    }
    /**
     * The DistributionInfo is cloned so that the copy's distribution settings are independent of
     * the original's.
     */
    public Object clone() {
        TaskSequenceDistributorNode newObject = null;
        newObject = (TaskSequenceDistributorNode) super.clone();
        newObject.distrInfo = (DistributionInfo) distrInfo.clone();
        // Set to null so the clone builds its own handlers on its first getDistributionHandlers
        // call.
        newObject.handlers = null;

        // clone the children (if any)
        if (children != null) {
            Vector newChildVector = new Vector(children.size());
            Enumeration e = children.elements();
            while (e.hasMoreElements()) {
                AbstractInfoNode childNode = (AbstractInfoNode) e.nextElement();     
                AbstractInfoNode clonedChildNode = (AbstractInfoNode) childNode.clone();    
                // Each cloned child is re-parented to the new node, so the copied subtree does not
                // point back into the original.
                clonedChildNode.setParent(newObject);    
                newChildVector.addElement(clonedChildNode);
            }
            newObject.children = newChildVector;
        }

    
        return newObject;
        
    }
}
