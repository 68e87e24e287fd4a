/*
 * Models one task in a task tree: the class path of the task's implementation, a description, an
 * instance count, its parameters, and a verification flag with an error message. The node is
 * always a leaf, because the constructor forbids children and isLeaf returns true. A static
 * prototype can be registered with setDefaultTaskNode, and createDefaultTaskNode then hands out
 * clones of it. clone and setFrom both rebuild the parameter list so that each copy owns its own
 * TaskParameter objects and its own KeyValueVector or Hashtable value containers. getTaskParameter
 * and reportResult both look up parameters by name.
 */
package com.brinoro.task.model;

import com.brinoro.task.api.KeyValueVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import se.pureit.util.PureUtil;

public class TaskNode extends AbstractInfoNode {
   /**
    * Prototype shared by the whole class. It stays null until setDefaultTaskNode is called, and
    * createDefaultTaskNode depends on it.
    */
   private static TaskNode defaultTask; 
   private String description;
   private String classPath;
   private int noOfInstances;
   private Vector<TaskParameter> parameters;
   private Class customParameterEditorClass;
   private String generalInfo;
   
   private boolean verified = false;
   private String errorMsg;
   
   private String taskPackage;

   public static void setDefaultTaskNode(TaskNode def) {
       defaultTask = def;
   }
   
   /**
    * Returns a clone so that callers can change the result without touching the prototype. It
    * throws IllegalStateException when no prototype is set, so callers can check
    * hasDefaultTaskNode first.
    */
   public static TaskNode createDefaultTaskNode() {
       if (defaultTask != null) {
           return (TaskNode) defaultTask.clone();
       } else throw new IllegalStateException("TaskNode.createDefaultTaskNode(): there is no default task set!");
   }
   
   public static boolean hasDefaultTaskNode() {
       return defaultTask != null;
   }
   /**
    * Produces an empty name, description, class path and task package, with one instance.
    */
   public TaskNode() {
      this("","", "", 1, "");
   }

   public TaskNode(String name) {
      this(name, "", "", 1, "");
   }

   /**
    * parameters starts as null, not as an empty vector. getTaskParameter, reportResult, setFrom
    * and clone all treat null as having no parameters.
    */
   public TaskNode(String name, String description, String classPath,
           int noOfInstances, String taskPackage) {
      super(name);
      this.setAllowsChildren(false);
      this.description = description;
      this.classPath = classPath;
      this.noOfInstances = noOfInstances;
      this.parameters = null;
      this.generalInfo = "";
      this.verified = false;
      this.errorMsg = "";
      this.taskPackage = taskPackage;
   }
   
   public boolean isLeaf() {
      return true;
   }
   
   public String getDescription() {
      return description;
   }
   public void setDescription(String desc) {
      this.description = desc;
   }

   public String getClassPath() {
      return classPath;
   }
   
   public String getClassPackage() {
      return PureUtil.getClassPackage(getClassPath());
   }
   
   public String getClassName() {
      return PureUtil.getClassName(getClassPath());
   }

   public void setClassPath(String cls) {
      classPath = cls;
   }

   public String getTaskPackage() {
       return taskPackage;
   }
   
   public void setTaskPackage(String taskPackage) {
       this.taskPackage = taskPackage;
   }

   public boolean isVerified() {
      return verified;
   }
   public void setVerified(boolean bool) {
      this.verified = bool;
   }
   

   public void setErrorMsg(String msg) {
      this.errorMsg = msg;
   }
   public String getErrorMsg() {
      return errorMsg;
   }


   
   public int getNoOfInstances() {
      return noOfInstances;
   }

   public void setNoOfInstances(int loops) {
      this.noOfInstances = loops;
   }

   /**
    * Returns the node's own vector, not a copy, or null if no parameters have been set.
    */
   public Vector<TaskParameter> getTaskParameters() {
      return parameters;
   }

   public void setTaskParameters(Vector<TaskParameter> parms) {
      this.parameters = parms;
   }

   /**
    * Linear scan that returns the first parameter whose name matches, or null when there is no
    * list or no match. Each stored parameter must have a non-null name.
    */
   public TaskParameter getTaskParameter(String name) {
      if (parameters != null) {
          Enumeration e = parameters.elements();
          while (e.hasMoreElements()) {
              TaskParameter parm = (TaskParameter) e.nextElement();
              if (parm.getName().equals(name)) {
                  return parm;
              }
          }
      }
      return null;
   }

   public Class getCustomParameterEditorClass() {
      return customParameterEditorClass;
   }

   public void setCustomParameterEditorClass(Class customParameterEditorClass) {
      this.customParameterEditorClass = customParameterEditorClass;
   }

   public String getGeneralInfo() {
      return generalInfo;
   }

   public void setGeneralInfo(String info) {
      this.generalInfo = info;
   }

   /**
    * Looks for the parameter named "ReportResult" and unboxes its getValue() as a Boolean. An
    * unset value falls back to the parameter's default, which is false for a Boolean type. The
    * result is false when there are no parameters or no such parameter.
    */
   public boolean reportResult() {
	  boolean reportResult = false;
	  if (parameters == null) {
		  return reportResult;
	  }
	  for (TaskParameter tp : parameters) {
		  if ("ReportResult".equals(tp.getName())) {
			  reportResult = (Boolean)tp.getValue();
			  break;
		  }
	  }
	  return reportResult;
   }

   /**
    * After super.clear, resets description, verified flag, instance count (to 1) and error
    * message. Class path, task package and parameters keep their values.
    */
   public void clear() {
      super.clear();
      setDescription("");
      setVerified(false);
      setNoOfInstances(1);
      setErrorMsg("");
   }

   /**
    * Derived only from classPath, so classPath must be non-null when this is called.
    */
   public int hashCode() {
    return classPath.hashCode();
   }
   
   /**
    * Shows the name when it is non-empty; otherwise it falls back to the class name derived from
    * the class path.
    */
   public String toString() {
      return getName() != null && getName().length() > 0 ? getName() : getClassName();
   }

   /**
    * Multi-line debug dump with one field per line; the parameters are not included.
    */
   public String printToString() {
      StringBuffer buf = new StringBuffer();
      buf.append("name:          ").append(super.toString()).append("\n");
      buf.append("classPath:     ").append(classPath).append("\n");
      buf.append("verified:      ").append(verified).append("\n");
      buf.append("noOfInstances: ").append(noOfInstances).append("\n");
      buf.append("description:   ").append(description).append("\n");
      buf.append("generalInfo:   ").append(generalInfo).append("\n");
      buf.append("errorMsg:      ").append(errorMsg).append("\n");
      return buf.toString();
   }

   /**
    * Copies name, description, class path, instance count, general info, verification state, error
    * message and editor class from node, then deep-copies its parameter list.
    */
   public void setFrom(TaskNode node) {
       super.setName(node.getName());
       setDescription(node.getDescription());
       setClassPath(node.getClassPath());       
       setNoOfInstances(node.getNoOfInstances());
       setGeneralInfo(node.getGeneralInfo());
       setVerified(node.isVerified());
       setErrorMsg(node.getErrorMsg());
       setCustomParameterEditorClass(node.getCustomParameterEditorClass());
       // Cleared first so that a source without parameters leaves this node with none.
       setTaskParameters(null);
             
       // clone the parms
       Vector<TaskParameter> orgParms = node.getTaskParameters();
       if (orgParms != null) {
           Vector<TaskParameter> newParms = new Vector<TaskParameter>(orgParms.size());                                
           Enumeration e1 = orgParms.elements();
           while (e1.hasMoreElements()) {
               TaskParameter orgParam = (TaskParameter) e1.nextElement();
               // The copy constructor shares the value reference. The branches below replace
               // collection values with fresh containers that hold the same entries.
               TaskParameter newParam = new TaskParameter(orgParam);           
               
               Object val = orgParam.getValue();
               // Rebuilt entry by entry in the same order. Keys are cast to String, so a
               // non-String key throws ClassCastException.
               if (val instanceof KeyValueVector) {
                  KeyValueVector orgKvv = (KeyValueVector) val;
                  KeyValueVector newKvv = new KeyValueVector(orgKvv.size());
                  for (int i = 0; i < orgKvv.size(); i++) {
                      String key = (String) orgKvv.keyAt(i);
                      Object value = orgKvv.valueAt(i);
                      newKvv.addKeyValue(key, value);
                  }
                  newParam.setValue(newKvv);
               } else if (val instanceof Hashtable) {
                  Hashtable orgHt = (Hashtable) val;
                  Hashtable newHt = new Hashtable();
                  Enumeration e2 = orgHt.keys();
                  while (e2.hasMoreElements()) {
                     String key = (String) e2.nextElement();
                     Object value = orgHt.get(key);
                     newHt.put(key, value);
                  }
                  newParam.setValue(newHt);
               }
                         
               newParms.addElement(newParam);
           }          
           setTaskParameters(newParms);
       }
   }

   /**
    * Applies the same per-parameter copying as setFrom to the clone produced by super.clone.
    */
   public Object clone() {
      TaskNode newObject = null;
      newObject = (TaskNode) super.clone();
      // Assigned explicitly so the clone carries the same editor class.
      newObject.customParameterEditorClass = customParameterEditorClass;

      // clone the parms
       if (parameters != null) {
           Vector<TaskParameter> newParms = new Vector<TaskParameter>(parameters.size());         
           Enumeration e1 = parameters.elements();
           while (e1.hasMoreElements()) {
               TaskParameter orgParam = (TaskParameter) e1.nextElement();
               TaskParameter newParam = new TaskParameter(orgParam);           
               
               Object val = orgParam.getValue();
               if (val instanceof KeyValueVector) {
                  KeyValueVector orgKvv = (KeyValueVector) val;
                  KeyValueVector newKvv = new KeyValueVector(orgKvv.size());
                  for (int i = 0; i < orgKvv.size(); i++) {
                      String key = (String) orgKvv.keyAt(i);
                      Object value = orgKvv.valueAt(i);
                      newKvv.addKeyValue(key, value);
                  }
                  newParam.setValue(newKvv);
               } else if (val instanceof Hashtable) {
                  Hashtable orgHt = (Hashtable) val;
                  Hashtable newHt = new Hashtable();
                  Enumeration e2 = orgHt.keys();
                  while (e2.hasMoreElements()) {
                     String key = (String) e2.nextElement();
                     Object value = orgHt.get(key);
                     newHt.put(key, value);
                  }
                  newParam.setValue(newHt);
               }
                         
               newParms.addElement(newParam);
           }          

           // Assigned only when this node has parameters. Otherwise the field keeps whatever
           // super.clone produced.
           newObject.parameters = newParms;
       }      

      return newObject;
   }
}
