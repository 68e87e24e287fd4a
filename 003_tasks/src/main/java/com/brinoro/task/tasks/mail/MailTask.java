/*
 * Base for mail tasks: execute fetches the MailSession stored as a runtime attribute, resets its
 * byte counters, runs the subclass command and, when the result handler asks for counts, reports
 * the bytes read and written.
 */
package com.brinoro.task.tasks.mail;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public abstract class MailTask implements Task {

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
        throws TaskExecuteException
    {
        MailSession mailSession = (MailSession)
          runtime.getAttribute(MailSession.id);

        if (mailSession == null)
            throw new TaskExecuteException("No mail session defined!");
        mailSession.resetByteCounts(resultHandler.shouldCountBytes());
        executeMailCmd(mailSession);
        if (resultHandler.shouldCountBytes()) {
            resultHandler.reportBytesRead(mailSession.getBytesRead());
            resultHandler.reportBytesWritten(mailSession.getBytesWritten());
        }
    }

    /**
     * Runs one command against the session; execute reports the bytes counted during it.
     */
    public abstract void executeMailCmd(MailSession mailSession)
        throws TaskExecuteException;
}
