package com.brinoro.task.tasks.file;

import com.brinoro.task.api.TaskExecuteException;

import java.io.IOException;

/**
 * Task used for reading bytes from a file.
 */
public final
class FileReadBytesTask extends FileTask
{
    // Task parameters
    int nBytes;

    /**
     * Creates new FileReadBytesTask
     */
    public FileReadBytesTask()
    {
    }

    @Override
    public void
    executeFileCmd(FileContext cntx)
        throws TaskExecuteException, IOException
    {
        // Reads are only possible after an open with read set, because the context needs an input
        // stream.
        cntx.readFile(nBytes);
    }

    //
    // Bean Properties
    // 

    public Integer getNBytes()
    {
        // The field is returned boxed so it matches the Integer bean property type.
        return new Integer(nBytes);
    }

    public void setNBytes(Integer nBytes)
    {
        // This unboxes the value, so passing null throws a NullPointerException.
        this.nBytes = nBytes;
    }
}
