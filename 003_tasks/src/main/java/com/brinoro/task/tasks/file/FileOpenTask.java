package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for opening a file for read and/or write. An empty path reopens the current file.
 */
public final
class FileOpenTask extends FileTask
{
    // Task parameters
    String path;
    /**
     * Opens for reading only unless write is set.
     */
    boolean read = true;
    boolean write;

    /**
     * Creates new FileOpenTask
     */
    public FileOpenTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        cntx.openFile(path, read, write);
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

    public Boolean getRead()
    {
        return read;
    }

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public void setRead(Boolean read)
    {
        this.read = read;
    }

    public Boolean getWrite()
    {
        return write;
    }

    public void setWrite(Boolean write)
    {
        this.write = write;
    }
}
