package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for writing bytes to a file.
 */
public final
class FileWriteBytesTask extends FileTask
{
    // Task parameters
    int nBytes;

    /**
     * Creates new FileWriteBytesTask
     */
    public FileWriteBytesTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        // Writing needs an earlier open with write set. The amount written is rounded up to a
        // multiple of 256.
        cntx.writeFile(nBytes);
    }

    //
    // Bean Properties
    // 

    public Integer getNBytes()
    {
        // The value is autoboxed to match the Integer bean property type.
        return nBytes;
    }

    public void setNBytes(Integer nBytes)
    {
        // This unboxes the value, so passing null throws a NullPointerException.
        this.nBytes = nBytes;
    }
}
