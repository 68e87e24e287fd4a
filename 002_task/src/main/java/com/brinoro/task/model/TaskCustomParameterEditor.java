/*
 * Contract for an editor that sets and returns a task's parameter list.
 */
package com.brinoro.task.model;

import java.util.Vector;

public interface TaskCustomParameterEditor {
    public void setTaskParameters(Vector parameters);
    public Vector getTaskParameters();
}
