package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used to closing a high level byte based file.
 * Takes no parameters.
 */
public final
class FileCloseTask extends FileTask
{
    /**
     * Creates new FileCloseTask
     */
    public FileCloseTask()
    {
    }

    /**
     * Closes the streams held by the shared context for this runtime. The File reference stays in
     * place, so later tasks can reuse it.
     */
    @Override
    public void executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        cntx.closeFile();
    }
}
