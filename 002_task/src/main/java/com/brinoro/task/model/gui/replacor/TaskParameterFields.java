/*
 * Declares what a parameter edit control offers: old and new values with combo indices, a name, an
 * error message and switches to enable its parts.
 */
package com.brinoro.task.model.gui.replacor;

public interface TaskParameterFields {
    public Object getOldValue();
    public Object getNewValue();
    public void setOldValue();
    public void setNewValue();
    public int getOldComboIndex();
    public int getNewComboIndex();
    public void setOldComboIndex(int i);
    public void setNewComboIndex(int i);

    public String getName();
    public String getErrorMessage();
    public void enableControls(boolean oldValue,boolean newValues ,boolean noGoal);
}
