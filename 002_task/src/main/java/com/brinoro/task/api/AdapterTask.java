package com.brinoro.task.api;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>任务基类</p>
 */
public abstract class AdapterTask implements Task, Cloneable {

    /**
     * Set on each init(TaskRuntime) and execute(TaskRuntime, TaskResultHandler) call; the scenario
     * attribute helpers read it and throw NullPointerException if neither has run.
     */
    private transient TaskRuntime runtime;

    private transient TaskResultHandler resultHandler;

    protected void init() throws TaskInitException {

    }

    protected abstract void execute() throws TaskExecuteException;

    /**
     * Stores the runtime before calling the subclass init() hook, so that hook can already use the
     * scenario attribute helpers.
     */
    public final void init(TaskRuntime runtime) throws TaskInitException {
        this.runtime = runtime;
        init();
    }

    /**
     * Both fields are set before the subclass execute() runs, so the helpers and
     * shouldCountBytes() work inside it. Counters are reported only after a normal return; if
     * execute() throws, nothing is reported.
     */
    public final void execute(TaskRuntime runtime, TaskResultHandler th)
            throws TaskExecuteException {
        this.runtime = runtime;
        resultHandler = th;
        execute();
        long val;

        // Long.MIN_VALUE means the subclass has nothing to report
        if ((val = getBytesRead()) != Long.MIN_VALUE) {
            th.reportBytesRead(val);
        }
        if ((val = getBytesWritten()) != Long.MIN_VALUE) {
            th.reportBytesWritten(val);
        }
        // getTransactionCount() returns 0 by default, never Long.MIN_VALUE, so a transaction count
        // of 0 is always reported unless a subclass overrides it.
        if ((val = getTransactionCount()) != Long.MIN_VALUE) {
            th.reportNumTransactions(val);
        }
    }

    public void setScenarioAttribute(String key, Object obj) {
        runtime.setAttribute(key, obj);
    }

    public Object getScenarioAttribute(String key) {
        return runtime.getAttribute(key);
    }

    protected Object removeScenarioAttribute(String key) {
        return runtime.removeAttribute(key);
    }

    protected Iterator getScenarioAttributeNames() {
        return runtime.listAttributeNames();
    }

    protected void clearScenarioAttributes() {
        runtime.clearAttributes();
    }

    /**
     * Convenience method to determine whether we should
     * bother counting bytes.
     *
     * @return true if bytes should be counted
     */
    protected boolean shouldCountBytes() {
        // Only valid during or after execute(TaskRuntime, TaskResultHandler), because
        // resultHandler is null before that.
        return resultHandler.shouldCountBytes();
    }

    /**
     * Does nothing.
     *
     * @param ignoreResult ignored
     */
    protected void setIgnoreResult(boolean ignoreResult) {
    }

    /**
     * Get the task's preferred execute timeout.
     *
     * @return always -1 (no timeout)
     */
    protected Integer getTimeOut() {
        return -1;
    }

    /**
     * This is a convenience method for clone methods
     * of Task subclasses.  Subclasses using KeyValueVector
     * in place of the arguments variable may share
     * the same code as clone.
     *
     * @param original The KeyValueVector to clone
     * @return A new KeyValueVector holding the same keys and values
     */
    protected KeyValueVector cloneKeyValueVector(KeyValueVector original) {
        // A null input gives null back rather than an empty vector. Keys and values are shared
        // with the original, not copied.
        if (original == null) {
            return null;
        }

        KeyValueVector clone = new KeyValueVector();
        for (int i = 0; i < original.size(); i++) {
            Object key = original.keyAt(i);
            Object value = original.valueAt(i);
            clone.addKeyValue(key, value);
        }
        return clone;
    }

    /**
     * <p>This is a convenience method for clone methods
     * of Task subclasses.  Subclasses using Hashtable
     * in place of the arguments variable may share
     * the same code as clone.</p>
     *
     * <p>Note that this method copies only the first level of cloning.</p>
     *
     * @param original The Hashtable to clone
     * @return A shallow clone of the original with the same keys
     */
    protected Hashtable cloneHashtable(Hashtable original) {
        if (original == null) {
            return null;
        }
        Hashtable clone = new Hashtable();
        Enumeration e = original.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Object value = original.get(key);
            clone.put(key, value);
        }
        return clone;
    }

    /**
     * Shallow copy: the transient runtime and handler references are copied as well. The
     * InternalError can only occur if a subclass stops the Cloneable path.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Long.MIN_VALUE is the sentinel meaning "nothing to report" in execute(TaskRuntime,
     * TaskResultHandler).
     */
    protected long getBytesRead() {
        return Long.MIN_VALUE;
    }

    protected long getBytesWritten() {
        return Long.MIN_VALUE;
    }

    protected int getTransactionCount() {
        return 0;
    }
}
