package com.brinoro.task.result;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds some statistics about specific tasks.
 */
public class TaskSummary implements Cloneable, Externalizable {

    /**
     * Fixed because writeExternal and readExternal define the stream format, so field order in
     * those two methods matters more than this value.
     */
    private static final long serialVersionUID = 6349373766422100667L;

    /**
     * Depth limit meaning "descend through sequences only"; the iterator skips plain TASK children
     * and recurses only into TASK_SEQUENCE nodes.
     */
    public static final int SEQ_ONLY  = -1;
    /**
     * Depth limit large enough that no real tree reaches it, so the iterator never stops
     * descending.
     */
    public static final int FULL_DEPTH = Integer.MAX_VALUE;
    
    public static final int TASK = 0;
    public static final int TASK_SEQUENCE = 1;
    
    /** Value indicating a undefined long value . */
    public static final long UNDEF_LONG_VALUE = Long.MIN_VALUE;
    
    // the type of execution
    private int type = TASK;
    
    // the name/id of the task or sequence
    private String name;
    
    // the number tasks were started
    private long totalTasks;
    
    // the number of tasks ignored 
    private long ignoredTasks;
    
    // the number of tasks that timed out
    private long timedOutTasks; 
    
    // the number of tasks that failed
    private long failedTasks;
    
    // the number of tasks that finished successful
    private long okTasks;
    
    /** Number of client-server transactions. */
    private long transactions;
    
    /** Shortest execution time in milliseconds, Long.MAX_VALUE if none recorded. */
    private long minTime = Long.MAX_VALUE;
    
    /** Longest execution time in milliseconds, Long.MIN_VALUE if none recorded. */
    private long maxTime = Long.MIN_VALUE;
    
    /**
     * Sum of recorded execution times in milliseconds; zero when nothing has been recorded.
     */
    private long totalTime;
    
    /** Number of bytes read by the task. */
    private long bytesRead = UNDEF_LONG_VALUE;
    
    
    /** Number of bytes written by the task.
     */
    private long bytesWritten = UNDEF_LONG_VALUE;;

    /** List containing the sub-summaries. */
    private List<TaskSummary> taskSummaries;
    
    /**
     * Name-to-summary index over taskSummaries, rebuilt lazily by getTaskSummary, so it is not
     * part of the stream; duplicate names keep only the last summary added.
     */
    private transient Map<String, TaskSummary> taskSummaryMap;
    
    
    /** 
     * Creates a new task summary.
     */
    public TaskSummary(){
    }

    /**
     * Creates a new task summary.
     */
    public TaskSummary(final String name, final int type) {
        this.name = name;
        this.type = type;
               
    }
    

    /**
     * Returns true if this TaskSummary has metric data or false
     * if it is an empty object. 
     * @return true if this TaskSummary has metric data.
     */
    public boolean hasMetrics() {
        // Byte counts and totalTime are not checked, so a summary with only bytes or time set
        // still reports no metrics.
        return (this.minTime != Long.MAX_VALUE || this.maxTime != Long.MIN_VALUE || this.failedTasks != 0
                || this.ignoredTasks != 0 || this.totalTasks != 0 || this.okTasks != 0 
                || this.transactions != 0);
    }
    
    /**
     * Adds the specified task summary to this task summary.
     * @param ts the task summary to add.  
     */
    public void addTaskSummary(final TaskSummary ts) {
        
        if (this.taskSummaries == null) {
            this.taskSummaries = new ArrayList<TaskSummary>();
            // The list and the map are created together here, so add must keep both in step;
            // setSummaries and mergeRecursive bypass the map.
            this.taskSummaryMap = new HashMap<String, TaskSummary>();
        }
        this.taskSummaries.add(ts);
        // A second summary with the same name stays in the list but replaces the first in the map.
        if (this.taskSummaryMap != null) {
            this.taskSummaryMap.put(ts.getName(), ts);
        }
    }

    /**
     * Returns the depth-first iteration of this summary and all of its
     * sub-summaries depending upon the depthLimit.  
     * @param depthLimit denotes the number of child levels to scan through
     * in building the list of summaries to be iterated.
     */
    public Iterator iteratorRecursive(final int depthLimit) {
        // The iterator first returns this summary, then walks the children according to
        // depthLimit.
        return new TaskSummaryIterator(this, getSummaries().iterator(), depthLimit);
    }
    
    /**
     * Merges the specified task summary into this summary. The data members of the 
     * specified task summary are aggregated with this summary and the structure is
     * not modified. This method does not recursively merge summaries.
     * @param taskSummary the task summary to merge in.
     */
    public void merge(final TaskSummary taskSummary) {
        
        totalTasks += taskSummary.totalTasks;
        ignoredTasks += taskSummary.ignoredTasks;
        timedOutTasks += taskSummary.timedOutTasks;
        failedTasks += taskSummary.failedTasks;
        okTasks += taskSummary.okTasks;
        transactions += taskSummary.transactions;
        // Because the empty sentinels are MAX_VALUE and MIN_VALUE, merging an empty summary leaves
        // min and max unchanged.
        minTime = Math.min(minTime, taskSummary.minTime);
        maxTime = Math.max(maxTime, taskSummary.maxTime);
        totalTime += taskSummary.totalTime;
        
        // UNDEF means "never reported"; adopting the other value keeps UNDEF plus UNDEF as UNDEF
        // and avoids adding the Long.MIN_VALUE sentinel into a real count.
        if (bytesRead == UNDEF_LONG_VALUE) {
            bytesRead = taskSummary.bytesRead;
        } else if (taskSummary.bytesRead != UNDEF_LONG_VALUE) {
            bytesRead += taskSummary.bytesRead;
        }
        
        if (bytesWritten == UNDEF_LONG_VALUE) {
            bytesWritten = taskSummary.bytesWritten;
        } else if (taskSummary.bytesWritten != UNDEF_LONG_VALUE) {
            bytesWritten += taskSummary.bytesWritten;
        }
    }   
    
    /**
     * Merges the specified task summary into this summary. The data members of the 
     * specified task summary are aggregated with this summary. If the specified
     * summary is a sequence, its sub-summaries are recursively merged as well.
     * @param taskSummary the task summary to merge in.
     */
    public void mergeRecursive(final TaskSummary taskSummary) {
        
        merge(taskSummary);
        
        // Children are merged only when the incoming summary is a sequence; a plain task
        // contributes only its own counters.
        if (taskSummary.getType() == TASK_SEQUENCE) {
            if(taskSummaries != null) {
                TaskSummaryUtil.mergeLists(taskSummary.getSummaries(), 
                                 this.taskSummaries);
            } else {
                // Created without the name map, so getTaskSummary builds the map from this list on
                // its next call.
                this.taskSummaries = new ArrayList();
                TaskSummaryUtil.mergeLists(taskSummary.getSummaries(), 
                                this.taskSummaries);
            }
        }
        
    }
    
    /**
     * Gets a list of the summaries for child executions. If no
     * summaries exist, an empty list is returned.
     * @return a list of the summaries for child executions.
     */
    public List getSummaries() {
        if (this.taskSummaries == null) {
            // Shared immutable list; callers must not add to it.
            return Collections.EMPTY_LIST;
        } else {
            return this.taskSummaries;
        }
    }
    
    /**
     * Returns an iterator of the sub-summaries. 
     * @return an iterator of the sub-summaries.
     */
    public Iterator getIterator() {
        return getSummaries().iterator();
    }
    
    /**
     * Sets the list of task summaries.
     * @param summaries the summaries to set.
     */
    public void setSummaries(Collection<TaskSummary> summaries) {
        // Replaces the list contents and drops any existing name map, so getTaskSummary rebuilds
        // it from the new children on its next call.
        if (this.taskSummaries == null) {
            this.taskSummaries = new ArrayList<TaskSummary>();
        }
        this.taskSummaries.clear();
        this.taskSummaries.addAll(summaries);       
        this.taskSummaryMap = null;
    }
    
    /**
     * Returns the child summary with the given name, or null when there are no children or no
     * match.
     */
    public TaskSummary getTaskSummary(String name) {
        
        if (this.taskSummaries == null) {
            return null;
        }
        
        // Built on first lookup, which covers summaries read from a stream or cloned, where the
        // map is null.
        if (this.taskSummaryMap == null) {
            this.taskSummaryMap = new HashMap();
            for (TaskSummary ts : this.taskSummaries) {
                this.taskSummaryMap.put(ts.getName(), ts);
            }
        }
        
        return this.taskSummaryMap.get(name);
        
    }
       
    /**
     * Returns the type of object represented by this summary. The possible 
     * returns values for this summary are the TASK and TASK_SEQUENCE constants.
     * @return the type of object represented by this summary will be 
     * TASK or TASK_SEQUENCE.
     */ 
    public int getType() {
        return this.type;
    }

    /**
     * Returns the name of the execution object associated with this summary.
     * Normally, this will be the ID of the task or sequence.
     * @return the name of this task summary
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns the total number of tasks run since the initialization of this
     * this task summary.
     */
    public long getTasksCount() {
        return this.totalTasks;
    }
    
    /**
     * Sets the total number of tasks run.
     * @param totalTasks the new value for the total number of tasks. 
     */
    public void setTasksCount(final long totalTasks) {
        this.totalTasks = totalTasks;
    }
    
    /**
     * Returns the number of successfully completed tasks run since the 
     * initialization of this task summary.
     */
    public long getTasksOkCount() {
        return this.okTasks;
    }
    
    /**
     * Sets the number of successfully complated tasks.
     * @param okTasks the new number of successfully completed tasks.
     */
    public void setTasksOkCount(final long okTasks) {
        this.okTasks = okTasks;
    }

    /**
     * Returns the number of tasks that failed run since the 
     * initialization of this task summary.
     */
    public long getTasksFailedCount() {
        return failedTasks;
    }

    /**
     * Sets the number of tasks failed.
     * @param failedTasks
     */
    public void setTasksFailedCount(final long failedTasks) {
        this.failedTasks = failedTasks;
    }

    /**
     * Returns the number of tasks  that timed out run since the 
     * initialization of this task summary.
     */
    public long getTasksTimedoutCount() {
        return this.timedOutTasks;
    }
    
    /**
     * Sets the number of tasks timed out.
     * @param failedTasks
     */
    public void setTasksTimedoutCount(final long failedTasks) {
        this.timedOutTasks = failedTasks;
    }
    
    /**
     * Returns number of tasks that were ignored for summary purposes since 
     * the creation of this task summary.
     * @return the number of ignored tasks.
     */
    public long getTasksIgnoredCount() {
        return this.ignoredTasks;
    }
    
    /**
     * Sets the number of ignored tasks.
     * @param ignoredTasks
     */
    public void setTasksIgnoredCount(final long ignoredTasks) {
        this.ignoredTasks = ignoredTasks;
    }
   

    /**
     * @return the number of client-server transactions initiated since 
     * the creation of this summary.
     */
    public long getTransactionCount() {
        return this.transactions;
    }
    
    /**
     * Sets the current number of client-server transactions initiated.
     * @param count the current number of client-server transactions
     */
    public void setTransactionCount(long count) {
        transactions = count;
    }

    /**
     * Gets the total bytes read by this task. A value of 
     * {@link #UNDEF_LONG_VALUE} is reported if bytes read was
     * not reported for the task.
     * @return the total bytes read.
     */
    public long getBytesRead() {
        return bytesRead;
    }
    /**
     * Sets the total bytes read.
     * @param bytes the total bytes read.
     */
    public void setBytesRead(long bytes) {
        bytesRead = bytes;
    }
    
    /**
     * Gets the total bytes written performed by this task. A value of 
     * {@link #UNDEF_LONG_VALUE} is reported if bytes written was
     * not reported for the task.
     * @return the total bytes written.
     */
    public long getBytesWritten() {
        return bytesWritten;
    }
    /**
     * Sets the total bytes written.
     * @param bytes the total bytes written.
     */
    public void setBytesWritten(long bytes) {
        bytesWritten = bytes;
    }
    /**
     * Returns the minimum execution time (in milliseconds) that the task
     * has run for since this summary was created. If the task has 
     * not completed execution, then the value is Long.MAX_VALUE.
     * @return the minimum execution time or Long.MAX_VALUE if not processed.
     */
    public long getMinTime() {
        return minTime;
    }
    
    /**
     * Sets the minimum execution time for this summary.
     * @param minTime the minimum execution time.
     */
    public void setMinTime(final long minTime) {
        this.minTime = minTime;
    }
    
    /**
     * Returns the maximum execution time (in milliseconds) that the task
     * has run for since this summary was created. If the task has 
     * not completed execution, then Long.MIN_VALUE is returned.
     * @return the max execution time or Long.MIN_VALUE if not processed.
     */
    public long getMaxTime() {
        return maxTime;
    }
    
    /**
     * Sets the maximum execution time for this summary.
     * @param maxTime the maximum execution time.
     */
    public void setMaxTime(final long maxTime) {
        this.maxTime = maxTime;
    }
    
    /**
     * Returns the total execution time (in milliseconds) that the task
     * has run for since this summary was created. If the task has 
     * not completed execution, then the value is zero.
     * @return the total execution time or zero (0) if not processed.
     */
    public long getTotalTime() {
        return totalTime;
    }
    
    /**
     * Sets the total execution time.
     * @param totalTime the total execution time.
     */ 
    public void setTotalTime(final long totalTime) {
        this.totalTime = totalTime;
    }
        
    /**
     * Returns the ratio of total execution time and the number of OK tasks. Note:
     * Time for the timed out tasks is not included. Returns 0 when no tasks have 
     * run or if no successful tasks have completed.
     * @return the ratio of total execution time and number of OK tasks.
     */
    public long getAverageTime() {
        // Integer division truncates, e.g. 1000 ms over 3 ok tasks gives 333. Timed-out time is
        // still in totalTime but not in the divisor.
        if (totalTime > 0 && okTasks > 0) {
            return (totalTime / okTasks);
        } else {
            return 0;
        }
    }
    
    /**
     * Returns the ratio of total execution time and the number of OK tasks plus
     * the number of timed out tasks. Returns 0 when no tasks have 
     * run or if no successful or timed out tasks have completed.
     * @return the ratio of total execution time and number of OK and timed out tasks.
     */
    public long getAverageTimeTimeoutIncluded() {
        // Example: 1200 ms, 2 ok and 1 timed-out task gives 400.
        long tasks = okTasks + timedOutTasks;
        
        if (totalTime > 0 && tasks > 0) {
            return totalTime / tasks;
        } else {
            return 0;
        }        
    }
    
    /**
     * Returns true if this TaskSummary is equal to the specified object
     * and false otherwise. Two summaries are only equal if they have 
     * the same <code>type</code> and <code>name</code>
     * @param obj the object to test equality with.
     * @return true if the two summaries are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TaskSummary) {
            TaskSummary tsObj = (TaskSummary) obj;
            // Throws NullPointerException if this summary has no name.
            return (getType() == tsObj.getType() && getName().equals(tsObj.getName()));
        } else {
            return false;
        }
    }
    
    /**
     * Returns the hash code for this task summary.
     */
    @Override
    public int hashCode() {
        // Consistent with equals because equal summaries share a name; type is left out of the
        // hash.
        return getName().hashCode();
    }
    
    /**
     * Updates the counts for this summary.
     * @param status the status of the task that just completed.
     */
    public void updateCounts(int status, long transactions) {
        // Status 1, 2 and 3 count as ok, timed out and failed; 0 and 4 to 6 are counted only as
        // ignored and add no transactions; any other status counts as failed.
        switch (status) {
        case BasicTaskResult.STATUS_OK:
            this.totalTasks++;
            this.transactions += transactions;
            this.okTasks++;
            break;
        case BasicTaskResult.STATUS_TIMEOUT:
            this.totalTasks++;
            this.transactions += transactions;
            this.timedOutTasks++;
            break;
        case BasicTaskResult.STATUS_FAILED:
            this.totalTasks++;
            this.transactions += transactions;
            this.failedTasks++;
            break;
        case BasicTaskResult.STATUS_UNDEF:
        case BasicTaskResult.STATUS_NOTEXECUTED_ERROR:
        case BasicTaskResult.STATUS_NOTEXECUTED_CONDITION:
        case BasicTaskResult.STATUS_OK_IGNORE:
            this.ignoredTasks++;
            break;
        default:
            this.totalTasks++;
            this.transactions += transactions;
            this.failedTasks++;
            
        }   
    }
    
    public void updateByteCounts(long bytesRead, long bytesWritten) {   
        // The first report turns the UNDEF sentinel into zero so that the sum starts from zero,
        // not from Long.MIN_VALUE.
        if (this.bytesRead == UNDEF_LONG_VALUE) {
            this.bytesRead = 0;
        } 
        this.bytesRead += bytesRead;
        
        if (this.bytesWritten == UNDEF_LONG_VALUE) {
            this.bytesWritten = 0;
        }
        this.bytesWritten += bytesWritten;       
    }
    
    /**
     * Updates the execution timings for this summary.
     * @param executionTime the last execution time of the execution.
     */
    public void updateExecutionTimes(long executionTime) {
        this.totalTime += executionTime;
        this.minTime = Math.min(this.minTime, executionTime);
        this.maxTime = Math.max(this.maxTime, executionTime);
    }
    
    /**
     * Clears the values (sets to zero (0)) for all non-total 
     * summary record counters.
     * @see #clear
     */
    public void clearNode() {
        totalTasks = 0;
        ignoredTasks = 0;
        timedOutTasks = 0;
        failedTasks = 0;
        okTasks = 0;
        transactions = 0;
        minTime = Long.MAX_VALUE;
        maxTime = Long.MIN_VALUE;
        totalTime = 0;
        // Resets to zero, not UNDEF, so a cleared summary reports zero bytes rather than "not
        // reported".
        bytesRead = 0;
        bytesWritten = 0;
        
    }
    
    /**
     * Clears the values (sets to zero (0)) for all non-total 
     * summary record counters for this summary and any sub-summaries.
     * If a summary is clear, it can be cleared in the same
     * object, so the object does not have to be re-created.
     * @see #clearNode
     */    
    public void clear() {
        clearNode();
        // Only sequences recurse; children of a TASK summary are left untouched.
        if (this.type == TASK_SEQUENCE && taskSummaries != null) {
            for (TaskSummary ts: taskSummaries) {
                ts.clear();
            }
        }
    }
    
    /**
     * Copys the summary, without it's task summaries. 
     * @return the copy. 
     */
    public TaskSummary copyNode() {
        TaskSummary newObj;
        
        try {
            // Shallow copy: counters are copied and the list and map are still shared until they
            // are reset below.
            newObj = (TaskSummary) super.clone();
        } catch (CloneNotSupportedException cnse) {
            // this is really bad as we do implement clonable
            throw new InternalError();
        }
        // the copy must not share the sub-summaries
        newObj.taskSummaries = null;
        // The name map would otherwise point at the original's children.
        newObj.taskSummaryMap = null;
        
        return newObj;
    }
    
    /**
     * Clones this object.
     * 1. shallow copy all values.
     * 2. reset task summary map.
     * 3. deep copy of the task summary list.
     * @return a deep clone of this object.
     */
    @Override
    public Object clone() {
        
        try {
            
            TaskSummary newObj = (TaskSummary) super.clone();
            // this map is transient so we just need to reset it
            newObj.taskSummaryMap = null;
            
            // A TASK summary keeps the shared list reference from the shallow copy; only sequences
            // get a deep copy of their children.
            if (this.type == TASK_SEQUENCE && taskSummaries != null) {
                newObj.taskSummaries = new ArrayList<TaskSummary>(taskSummaries.size());
                for (TaskSummary ts: taskSummaries) {
                      newObj.taskSummaries.add((TaskSummary) ts.clone());
                }
            }
            return newObj;
            
        } catch (CloneNotSupportedException e) {
            // this is unlikely to happen
            throw new InternalError();
        }
    }
 
    /**
     * Returns a printed representation of this TaskSummary.
     */
    @Override
    public String toString() {
        
        StringBuffer buf = new StringBuffer();

        buf.append("Task Summary:");
        
        toString(buf, 0);
        
        return buf.toString();
    }
    
    private void toString(StringBuffer buf, int indent) {
        // Two spaces per nesting level, e.g. indent 2 gives four spaces.
        String tmp = "";
        
        for (int i = 0; i < indent; i++) {
            tmp = tmp + "  ";
        }
        // Sentinel values print as N/A instead of the extreme long values.
        String minStr = (minTime == Long.MAX_VALUE) ? "N/A" : ("" + minTime);
        String maxStr = (maxTime == Long.MIN_VALUE) ? "N/A" : ("" + maxTime);
        appendLine(buf, tmp, " Name: " + getName());
        appendLine(buf, tmp, "   Count: " + totalTasks + " Ok: " + okTasks + " Failed: " + failedTasks + 
                " Timedout: " + timedOutTasks + " Transactions: " + transactions);
        appendLine(buf, tmp, "   Min: " + minStr + " Max: " + maxStr + " Average: " + getAverageTime());
        // Undefined byte counts print as the raw Long.MIN_VALUE sentinel.
        appendLine(buf, tmp, "   Bytes read: " + bytesRead + " written: " + bytesWritten );
        
        if (this.type == TASK_SEQUENCE && this.taskSummaries != null) {
            
            for (TaskSummary ts: taskSummaries) {
                
                ts.toString(buf, indent + 1);
                
            }
            
        }
        
    }
    
    private void appendLine(StringBuffer buf, String indentStr, String text) {
        buf.append(indentStr);
        buf.append(text);
        buf.append('\n');
    }
        
    public void writeExternal(ObjectOutput s) throws IOException {
        s.writeInt(type);
        // writeUTF throws NullPointerException for a null name, so only named summaries can be
        // written.
        s.writeUTF(name);
        s.writeLong(totalTasks);
        s.writeLong(ignoredTasks);
        s.writeLong(timedOutTasks);
        s.writeLong(failedTasks);
        s.writeLong(okTasks);
        s.writeLong(transactions);
        s.writeLong(minTime);
        s.writeLong(maxTime);
        s.writeLong(totalTime);
        s.writeLong(bytesRead);
        s.writeLong(bytesWritten);
        // The child list is written as an object, so nested summaries go out through their own
        // writeExternal calls.
        s.writeObject(taskSummaries);
    }

    public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
        // Fields must be read in exactly the order writeExternal writes them.
        type = s.readInt();
        name = s.readUTF();
        totalTasks = s.readLong();
        ignoredTasks = s.readLong();
        timedOutTasks = s.readLong();
        failedTasks = s.readLong();
        okTasks = s.readLong();
        transactions = s.readLong();
        minTime = s.readLong();
        maxTime = s.readLong();
        totalTime = s.readLong();
        bytesRead = s.readLong();
        bytesWritten = s.readLong();
        // The name map is not restored; getTaskSummary rebuilds it when it is first needed.
        taskSummaries = (List) s.readObject();          
    }
}
