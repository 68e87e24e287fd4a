package com.brinoro.task.api;

import java.util.Iterator;

/**
 * This interface defines the interface with the thread in which
 * execution of a task takes place.
 *
 */
public interface TaskRuntime extends TaskLog {

    /**
     * Returns a scenario attribute with a specified key.
     *
     * @param key the attribute key
     * @return Object contained in the attribute
     */
    public Object getAttribute(String key);

    /**
     * Sets a scenario attribute with a specified key.
     *
     * @param key the attribute key
     * @param obj the attribute object
     * @return Object previously associated with key, if any
     */
    public Object setAttribute(String key, Object obj);

    /**
     * Removes a scenario attribute.  Counterpart to setAttribute.
     *
     * @param key the attribute key
     * @see #setAttribute(String,Object)
     * @return Object previously associated with key, if any
     */
    public Object removeAttribute(String key);

    /**
     * Lists scenario attributes with names.
     *
     * @return Iterator of String objects which are keys
     */
    public Iterator listAttributeNames();

    /**
     * Removes all scenario attributes.
     */
    public void clearAttributes();

    /**
     * Returns a runtime attribute with a specified key.
     *
     * @param key the attribute key
     * @return Object contained in the attribute
     */
    public Object getRuntimeAttribute(String key);

    /**
     * Sets a runtime attribute with a specified key.
     *
     * @param key the attribute key
     * @param obj the attribute object
     * @return Object previously associated with key, if any
     */
    public Object setRuntimeAttribute(String key, Object obj);

    /**
     * Removes a runtime attribute.  Counterpart to setRuntimeAttribute.
     *
     * @param key the attribute key
     * @see #setRuntimeAttribute(String, Object)
     * @return Object previously associated with key, if any
     */
    public Object removeRuntimeAttribute(String key);

    /**
     * Lists runtime attributes with names.
     *
     * @return Iterator of String objects which are keys
     */
    public Iterator listRuntimeAttributeNames();

    /**
     * Removes all runtime attributes.
     */
    public void clearRuntimeAttributes();

    /**
     * Returns a variable's value with a specified name.
     *
     * @param name the variable name
     * @return value of the variable
     */
    public String getVariable(String name);

    /**
     * Sets a variable with a specified name.
     *
     * @param name the variable key
     * @param value the variable value
     * @return value previously associated with name, if any
     */
    public String setVariable(String name, String value);

    /**
     * Removes a variable.  Counterpart to setVariable.
     *
     * @param name Name of the variable to remove
     * @see #setVariable(String, String)
     * @return value previously associated with name, if any
     */
    public String removeVariable(String name);

    /**
     * Lists variable names.
     *
     * @return Iterator of String objects which are keys
     */
    public Iterator listVariableNames();

    /**
     * Removes all script variables.
     */
    public void clearVariables();

}
