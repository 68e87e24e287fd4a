package com.brinoro.task.tasks.file;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

/**
 * Base task class for file operations
 */
public abstract
class FileTask implements Task
{
    /**
     * Creates new FileTask
     */
    public FileTask()
    {
    }

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
        throws TaskExecuteException
    {
        // Every file task in the same runtime shares this context, so tasks that open, read and
        // close act on the same streams.
        FileContext cntx = getFileContext(runtime, resultHandler);

        // Counts are reset first so that only bytes from this command are reported.
        cntx.resetByteCounts();

        try
        {
            executeFileCmd(cntx);
        }
        catch (IOException ioe)
        {
            // Only the message is kept. The IOException's cause and stack trace are not carried
            // over.
            throw new TaskExecuteException(ioe.getMessage());
        }

        // Handle throughput
        if (resultHandler.shouldCountBytes())
        {
            resultHandler.reportBytesRead(cntx.getBytesRead());
            resultHandler.reportBytesWritten(cntx.getBytesWritten());
        }
    }

    /**
     * Performs the file operation of this task on the given context.
     */
    public abstract void executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException;

    /**
     * Return FileContext fetched from runtime, or creates a new one
     * and stores it in the runtime if none exists.
     */
    protected FileContext getFileContext(TaskRuntime runtime, TaskResultHandler resultHandler)
    {
        // If no context exists yet one is created, so the first file task in a runtime starts with
        // no current file.
        FileContext cntx = FileContext.getFileContext(runtime);
        if (cntx == null)
        {
            cntx = new FileContext(runtime);
            FileContext.setFileContext(runtime, cntx);
        }
        return cntx;
    }
}
