package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for creating a new, empty file. It becomes the current file of the context.
 */
public final
class FileCreateTask extends FileTask
{
    // Task parameters
    String path;

    /**
     * Creates new FileCreateTask
     */
    public FileCreateTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        // A false result means the file already exists; it becomes a task failure rather than a
        // silent no-op.
        if (!cntx.createNewFile(path))
        {
            throw new TaskExecuteException("File already exists: " + path);
        }
    }

    //
    // Bean Properties
    //

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
