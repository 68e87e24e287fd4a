/*
 * Base for telnet tasks: execute looks up the shared TelnetSession in the runtime, hands it to the
 * subclass's executeTelnet and wraps any TelnetException as TaskExecuteException.
 */
package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Base class for implementing Telnet-Tasks.
 *
 */
public abstract class TelnetTask implements Task {

    /**
     * Byte limit for reads, used by TelnetOperationTask when waiting for its marker.
     */
    protected static final int MAX_READ_SIZE = 32768;
    //~ Methods ----------------------------------------------------------------

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        // The key is TelnetSession.id, so whatever stores the session must use that same constant.
        TelnetSession telnetSession = (TelnetSession) runtime.getAttribute(TelnetSession.id);
        if (telnetSession == null) {
            throw new TaskExecuteException("No telnet session defined! Missing TelnetConnectTask? ");
        }
        try {
            executeTelnet(telnetSession, runtime, resultHandler);
        } catch (TelnetException ex) {
            throw new TaskExecuteException(ex);
        }
    }
    
    /**
     * Logs at INFO through the runtime rather than the session's task log.
     */
    protected void log(TaskRuntime runtime, String message, Object arg) {
        runtime.log(TaskLog.LOG_INFO, message, arg);
    }

    protected abstract void executeTelnet(TelnetSession telnetSession, TaskRuntime rt, TaskResultHandler result) throws TelnetException;
}
