package com.brinoro.task.result;

import java.io.Serializable;

/**
 * A <code>TaskPath</code> represents a path of tasks which have 
 * been executed (i.e. the call stack).
 */
public final class TaskPath implements Serializable {
  /**
   * Shared empty path: it has no elements and both of its string forms give "".
   */
  public static final TaskPath EMPTY = new TaskPath(new TaskPathElement[0]);

  private TaskPathElement[] stack;
  private int stackIx;

  /**
	 * Constructor for TaskPath.
	 */
  public TaskPath(TaskPathElement[] stack) {
    // The array is stored without copying. Changes made to it by the caller later show up in this
    // path.
    this.stack = stack;
    // stackIx is always the array length, since the constructor is the only place it is set.
    this.stackIx = stack.length;
  }

  /**
	 * Get the parent path
	 */
  public TaskPath getParent() {
	// The parent drops the last element. The parent of an empty path is another empty path, not
	// null.
	TaskPathElement[] parentStack =
	  new TaskPathElement[stack.length > 0 ? stack.length - 1 : 0];
	if(parentStack.length > 0) {
	  System.arraycopy(stack, 0, parentStack, 0, stack.length - 1);
	}
    return new TaskPath(parentStack);
  }

  /**
   * Get the path as an array.
	 * @return Array of TaskPathElement
	 */
  public TaskPathElement[] getPath() {
    // Returns a copy of the array, so callers cannot change this path. The elements themselves are
    // shared.
    return stack.clone();
  }

  /**
   * Return the path as a String, elements separated by "/".
	 * @return String
	 */
  public String getPathName() {
    return toString(false);
  }

  /**
   * Return the path as a String, elements separated by "/".
   * This method is different from getPathName() in that it uses the unique string representation
   * of each element.
	 * @return String
	 */
  public String getUniquePathName() {
    return toString(true);
  }

  private String toString(boolean unique) {
    StringBuilder buf = new StringBuilder();
    if(unique) {
      if(stackIx > 0) {
        buf.append(stack[0].toStringUnique());
      }
      for(int i = 1; i < stackIx; i++) {
        buf.append("/");
        buf.append(stack[i].toStringUnique());
      }
    } else {
      if(stackIx > 0) {
        buf.append(stack[0].toString());
      }
      for(int i = 1; i < stackIx; i++) {
        buf.append("/");
        buf.append(stack[i].toString());
      }
    }
    return buf.toString();
  }

  /**
	 * A description of this object.
	 */
  public String toString() {
    return toString(false);
  }

  /**
	 * Compare two <code>TaskPath</code> objects. Two
	 * such objects are equal if they have the same length
	 * and their path elements are equal.
	 */
  public boolean equals(Object o) {
    if(o == this) { return true; }
    if(!(o instanceof TaskPath)) { return false; }

    TaskPath oTreePath = (TaskPath)o;
    // Lengths are compared first, so the loop below stays within bounds on both arrays.
    if(stack.length != oTreePath.stack.length) { return false; }
    // getPath() copies the other path's array on every equals call.
    TaskPathElement[] oTaskPathElements = oTreePath.getPath();
    for(int i = 0; i < stackIx; i++) {
      if(!stack[i].equals(oTaskPathElements[i])) { return false; }
    }
    return true;
  }

  /**
	 * Hash code, based on the <code>String</code> representation.
	 */
  public int hashCode() {
    // Hashing uses the non-unique string form. Equal paths produce equal strings, but different
    // paths can still produce the same string and hash the same.
    String str = toString();
    return str.hashCode();
  }
}
