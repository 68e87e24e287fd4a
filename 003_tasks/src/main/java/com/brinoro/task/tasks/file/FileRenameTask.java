package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for renaming a file. An empty path renames the current file.
 */
public final
class FileRenameTask extends FileTask
{
    // Task parameters
    String path;
    String toPath;

    /**
     * Creates new FileRenameTask
     */
    public FileRenameTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        // A false result fails the task; both paths are named in the message.
        if (!cntx.renameFile(path, toPath))
        {
            throw new TaskExecuteException("Failed to rename file: " + path + " to " + toPath);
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

    public String getToPath()
    {
        return toPath;
    }

    public void setToPath(String toPath)
    {
        this.toPath = toPath;
    }
}
