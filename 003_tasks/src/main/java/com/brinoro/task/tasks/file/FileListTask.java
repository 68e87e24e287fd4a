package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for listing the files of a directory in the log.
 */
public final
class FileListTask extends FileTask
{
    // Task parameters
    String path;

    /**
     * Creates new FileListTask
     */
    public FileListTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        // Has no result to check: whatever listDir does is the whole task.
        cntx.listDir(path);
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
