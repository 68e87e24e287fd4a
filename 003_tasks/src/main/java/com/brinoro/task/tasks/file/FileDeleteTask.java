package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for deleting a file. An empty path deletes the current file.
 */
public final
class FileDeleteTask extends FileTask
{
    // Task parameters
    String path;

    /**
     * Creates new FileDeleteTask
     */
    public FileDeleteTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        // A false result from deleteFile fails the task, naming the path as given.
        if (!cntx.deleteFile(path))
        {
            throw new TaskExecuteException("Failed to delete file: " + path);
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
