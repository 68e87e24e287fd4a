/*
 * Describes one configurable property of a task. A parameter can be built from a JavaBeans
 * PropertyDescriptor, from an explicit name, display name and type, or as a copy of another
 * parameter. Accessor methods are kept as method-name strings rather than Method objects, together
 * with a reference to the owning TaskNode. getValue falls back to getDefaultValue, which fills in
 * and caches a type-based default for common wrapper types. Equality depends only on the name.
 */
package com.brinoro.task.model;

import java.beans.PropertyDescriptor;
import java.io.Serializable;

import se.pureit.util.PureUtil;

public class TaskParameter implements Serializable {
  private TaskNode taskNode;
  private String name; //the parameter name to use
  private String displayName; //the display name to use
  private String shortDescription; //the short description
  private Class parmType;  //the parameter type
  private String readMethod;
  private String writeMethod;
  private String fullWriteMethod; // the method to write value containing full signature
  private Object defaultValue;  //the default value
  private Object value; //the value 
  private boolean editable;

  /**
   * Takes the default from the descriptor's "defaultValue" attribute. Method names stay null for a
   * missing getter or setter. fullWriteMethod holds Method.toString, which gives the full
   * signature. editable is the inverse of the descriptor's constrained flag.
   */
  public TaskParameter(PropertyDescriptor pd, TaskNode taskNode) {
     this.name = pd.getName();
     this.displayName = pd.getDisplayName();
     this.parmType = pd.getPropertyType();
     this.shortDescription = pd.getShortDescription();
     this.defaultValue = pd.getValue("defaultValue");
     this.readMethod = (pd.getReadMethod() != null) ? pd.getReadMethod().getName() : null;
     this.writeMethod = (pd.getWriteMethod() != null) ? pd.getWriteMethod().getName() : null;
     this.fullWriteMethod = (pd.getWriteMethod() != null) ? pd.getWriteMethod().toString() : null;
  
     this.taskNode = taskNode;
     this.editable = !pd.isConstrained();
  }

  /**
   * Leaves description, method names and default value null, and marks the parameter editable.
   */
  public TaskParameter(String name, String displayName, Class parmType, TaskNode taskNode) {
      this.name = name;
      this.displayName = displayName;
      this.parmType = parmType; 
      this.taskNode = taskNode;
      this.editable = true;
  }
   
  /**
   * Field-by-field shallow copy: value and defaultValue are shared with ta. TaskNode.clone and
   * setFrom then replace collection values with copies.
   */
  public TaskParameter(TaskParameter ta) {
     this.taskNode = ta.taskNode;
     this.name = ta.name;
     this.displayName = ta.displayName;
     this.shortDescription = ta.shortDescription;
     this.parmType = ta.parmType;
     this.readMethod = ta.readMethod;
     this.writeMethod = ta.writeMethod;
     this.fullWriteMethod = ta.fullWriteMethod;
     this.defaultValue = ta.defaultValue;
     this.value = ta.value;
     this.editable = ta.editable;
  }

  public String getName() {
     return name;
  }

  public TaskNode getTaskNode() {
     return taskNode;
  }

  public String getDisplayName() {
     return displayName;
  }

  public Class getParmType() {
     return parmType;
  }
  
  public String getParmTypeName() {
      return PureUtil.getClassName(getParmType());
  }

  public String getReadMethod() {
     return readMethod;
  }

  public String getWriteMethod() {
     return writeMethod;
  }
  
  public String getFullWriteMethod() {
      return fullWriteMethod;
  }

  public String getShortDescription() {
     return shortDescription;
  }

  /**
   * When no default is stored, picks one from parmType: "" for String, an empty StringBuffer, -1
   * for Integer, Float, Double and Long, and false for Boolean. The chosen default is stored, so
   * later calls return the same object. For other types the result stays null, and parmType must
   * be non-null to reach this branch without a NullPointerException.
   */
  public Object getDefaultValue() {
     if (defaultValue == null) {
         if (getParmType().equals(String.class)) {
             defaultValue = new String("");
         } else if (getParmType().equals(StringBuffer.class)) {
             defaultValue = new StringBuffer();
         } else if (getParmType().equals(Integer.class)) {
             defaultValue = new Integer(-1);
         } else if (getParmType().equals(Float.class)) {
             defaultValue = new Float(-1f);
         } else if (getParmType().equals(Double.class)) {
             defaultValue = new Double(-1);
         } else if (getParmType().equals(Long.class)) {
             defaultValue = new Long(-1);
         } else if (getParmType().equals(Boolean.class)) {
             defaultValue = new Boolean(false);
         }
     }
     return defaultValue;
  }
  
  /**
   * setValue(null) therefore reverts the parameter to its default rather than to null.
   */
  public Object getValue() {
      if (value == null) {
          return getDefaultValue();
      } else {
          return value;
      }   
  }
  
  public void setValue(Object obj) {
      value = obj;
  }

  public boolean isEditable() {
     return editable;
  }

  /**
   * Two parameters are equal when their names match, regardless of value or type. name must be
   * non-null.
   */
  public boolean equals(Object obj) {
      if (obj != null  && obj instanceof TaskParameter) {
          return name.equals(((TaskParameter) obj).getName());
      } else {
          return false;
      }
  }
  
  /**
   * Prints each field on its own line, with null fields shown as "null".
   */
  public String toString() {
     StringBuffer buf = new StringBuffer();
     buf.append(name).append("\n");
     buf.append(displayName).append("\n");
     buf.append(shortDescription).append("\n");
     buf.append(readMethod).append("\n");
     buf.append(writeMethod).append("\n");
     buf.append(fullWriteMethod).append("\n");
     buf.append(parmType).append("\n");
     buf.append(defaultValue).append("\n");
     buf.append(value).append("\n");
     return buf.toString();
  }

}
