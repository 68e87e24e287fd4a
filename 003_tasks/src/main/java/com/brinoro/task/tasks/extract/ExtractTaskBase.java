/*
 * Provides the shared run flow for extract tasks. execute stores the runtime, turns on debug
 * logging when the runtime asks for it and calls doExtract. doExtract fetches the previous
 * result's text and passes it to the subclass's performExtract, which stores what it finds through
 * setVariable. Any TaskExecuteException raised below execute reaches the caller only when
 * failOnError is set; otherwise it is dropped and the variable is left unchanged.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public abstract class ExtractTaskBase implements Task {
    
    protected static final String NO_DATA_EXISTS = "No data exists to extract from, previous result did not produce any content.";
    
    protected String variableName;

    /**
     * Stays false until setFailOnError is called, even though the bean property advertises true as
     * its default.
     */
    private boolean failOnError = false;
    
    /**
     * Set afresh by each execute; setVariable dereferences it, so subclasses can only store values
     * after execute received a non-null runtime.
     */
    protected transient TaskRuntime runtime = null;
    
    protected boolean doLog = false;
    
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        
        this.runtime = runtime;
        
        // doLog is set only here and never cleared, so once debug logging is on it stays on for
        // later runs of the same task instance.
        if( this.runtime != null )
            if( this.runtime.getLogLevel() == Integer.MIN_VALUE || this.runtime.getLogLevel() == TaskLog.LOG_DEBUG )
                this.doLog = true;
        
        try {
            doExtract(resultHandler);
        } catch( TaskExecuteException tee ) {
            if( failOnError )
                throw tee;
        }
    }
    
    
    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
    
    public String getVariableName() {
        return this.variableName;
    }
    
    public void setFailOnError(Boolean b){
        this.failOnError = b.booleanValue();
    }
    
    public Boolean getFailOnError() {
        return (failOnError ? Boolean.TRUE:Boolean.FALSE);
    }
    
    protected void doExtract(TaskResultHandler resultHandler) throws TaskExecuteException {
        
        StringBuffer previousContent = resultHandler.getStringData();
        
        // Only a null buffer counts as missing data; an empty buffer still reaches performExtract.
        if( previousContent == null ) {
            if( doLog )
                log(NO_DATA_EXISTS);
            
            throw new TaskExecuteException(NO_DATA_EXISTS);
        }
        
        performExtract(previousContent);
        
    }
    
    
    protected abstract void performExtract(StringBuffer previousContent) throws TaskExecuteException;
    
    /**
     * Always throws, so callers need no code after it.
     */
    protected void extractGaveNoResults() throws TaskExecuteException  {
        String msg = "Extract failed, variable '"+variableName+"' not set";
        if( doLog )
            log(msg);
        throw new TaskExecuteException( msg );
    }
    
    protected void setVariable(String variable, String value) {
        if( doLog )
            log("Setting variable '"+variable+"' to '"+value+"'");
        runtime.setVariable(variable, value);        
    }
    
    /**
     * Without a runtime, messages go to standard output.
     */
    protected void log(String msg) {
        if( runtime != null ) {
            runtime.log(TaskLog.LOG_DEBUG, msg);
        } else {
            System.out.println(msg);
        }
    }
    
    protected void error(String msg, Throwable t) throws TaskExecuteException {
        if( doLog )
            log("Extract failed, variable '"+variableName+"' not set");

        // The cause's message is appended directly, so a msg of "Bad value: " and a cause message
        // "x" become "Bad value: x".
        if( t != null ) msg += t.getMessage();
        
        if( doLog )
            log(msg);
        throw new TaskExecuteException(msg);
    }
    
}
