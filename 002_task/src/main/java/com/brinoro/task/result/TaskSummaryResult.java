/*
 * Task result that carries an id, an ok flag, a timeout flag and start and stop times, all set
 * through plain accessors and printed in part by toString.
 */
package com.brinoro.task.result;

import java.util.Date;

public class TaskSummaryResult extends BasicTaskResult  {
    
    private boolean status;
    private boolean timeout;
    private long startTime;
    private long stopTime;
    private String id;
    
    public TaskSummaryResult(String id) {
        this.id = id;
    }
       
    public void setStatus(boolean status) {
        this.status = status;
    }
    public boolean getStatus() {
        return this.status;
    }
    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
    public boolean getTimeout() {
        return this.timeout;
    }
    public void setStartTime(long t) {
        this.startTime = t;
    }
    public long getStartTime() {
        return this.startTime;
    }
    public void setStopTime(long t) {
        this.stopTime = t;
    }
    public long getStopTime() {
        return this.stopTime;
    }
    
    /**
     * Returns a printed representation of this TaskResult.
     */
    @Override
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        // The start time is read as milliseconds since the epoch, as java.util.Date expects.
        Date startDate = new Date(getStartTime());        
        
        buf.append("Task SummaryResult:\n");
        buf.append(" Id: " + this.id + " Status: " + this.status + "\n");
        buf.append(" StartTime: " + startDate);
        // The execution time comes from the inherited getExecuteTime; the timeout flag and stop
        // time are not printed.
        buf.append(" ExecTime: " + getExecuteTime()+ " (ms)");

        
        return buf.toString();
    }
}
