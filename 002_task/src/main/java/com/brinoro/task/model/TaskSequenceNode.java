/*
 * Models a sequence that runs its child tasks and nested sequences, with a repeat count and an
 * ExecCondition that starts as NONE. Generated default names use a shared base name and a
 * class-wide counter. add and insert reject any child other than a TaskSequenceNode or a TaskNode.
 * clone copies the children recursively, so the copy owns its own subtree.
 */
package com.brinoro.task.model;

import com.brinoro.task.runtime.ExecCondition;

import java.util.Enumeration;
import java.util.Vector;

public class TaskSequenceNode extends AbstractInfoNode {

    /**
     * Base for generated names, looked up through the inherited getText and replaceable with
     * setDefaultTaskSequenceName.
     */
    private static  String defaultTaskSeqName = getText("defaultTaskSequenceName");
    /**
     * Counter shared by all instances, incremented on each no-arg construction and reset by
     * resetNameSuffix.
     */
    private static int taskSeqNameSuffix = 0;

    public static void resetNameSuffix() {
        taskSeqNameSuffix = 0;
    }

    public static void setDefaultTaskSequenceName(String name) {
        defaultTaskSeqName = name;
    }

    public TaskSequenceNode() {
      this(defaultTaskSeqName + taskSeqNameSuffix++);
    }

   public TaskSequenceNode(String name) {
      this(name, 1);
   }

   private int noOfInstances;
   private ExecCondition execCondition;

   /**
    * The execution condition starts as ExecCondition.NONE and can be changed later with
    * setExecCondition.
    */
   public TaskSequenceNode(String name, int noOfInstances) {
      super(name);
      this.noOfInstances = noOfInstances;
      this.execCondition = ExecCondition.NONE;
   }

   public boolean isLeaf() {
      return getChildCount() <= 0;
   }
   
    /**
     * Any other node type throws IllegalStateException and nothing is added.
     */
    public void add(AbstractInfoNode node) {
        if ((node instanceof TaskSequenceNode) || (node instanceof TaskNode)) {
            super.add(node);
        } else {
            throw new IllegalStateException("TaskSequenceNode can only have TaskSequenceNode or TaskNode objects as childs. " + node.getClass() + " is invalid");
        }
    }

    public void insert(AbstractInfoNode node, int index) {
        if ((node instanceof TaskSequenceNode) || (node instanceof TaskNode)) {
            super.insert(node, index);
        } else {
            throw new IllegalStateException("TaskSequenceNode can only have TaskSequenceNode or TaskNode objects as childs. " + node.getClass() + " is invalid");
        }
    }
   
   public int getNoOfInstances() {
      return noOfInstances;
   }

   public void setNoOfInstances(int loops) {
      this.noOfInstances = loops;
   }

   public ExecCondition getExecCondition() {
      return execCondition;
   }

   public void setExecCondition(ExecCondition execCondition) {
      this.execCondition = execCondition;
   }
   /**
    * Each child is cloned through its own clone, so nested sequences are copied to any depth.
    */
   public Object clone() {
        TaskSequenceNode newObject = null;
            newObject = (TaskSequenceNode) super.clone();
        

        // clone the children (if any)
        if (children != null) {
            Vector newChildVector = new Vector(children.size());
            Enumeration e = children.elements();
            while (e.hasMoreElements()) {
                AbstractInfoNode childNode = (AbstractInfoNode) e.nextElement();     
                AbstractInfoNode clonedChildNode = (AbstractInfoNode) childNode.clone();    
                // Points each copy at the new parent instead of the original node.
                clonedChildNode.setParent(newObject);    
                newChildVector.addElement(clonedChildNode);
            }
            newObject.children = newChildVector;
        }

    
        return newObject;
        
    }


}
