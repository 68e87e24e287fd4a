package com.brinoro.task.tasks.file;

import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Context for file operations used for storing some state in 
 * the task runtime.
 * <br>
 */
public
class FileContext implements Cleanable
{
    /**
     * This is the runtime attribute key. All file tasks that run in the same runtime share the one
     * context stored under it.
     */
    protected static final String id = "FileContext";

    public static
    FileContext getFileContext(TaskRuntime runtime)
    {
        return (FileContext)runtime.getAttribute(id);
    }
    
    public static
    void setFileContext(TaskRuntime runtime, FileContext cntx)
    {
        runtime.setAttribute(id, cntx);
    }
    
    /**
     * The fields below hold state that is carried between tasks. File is the current file and is
     * reused when a later path is null or empty.
     */
    private TaskRuntime runtime;
    private File file;
    private FileInputStream fis;
    private FileOutputStream fos;
    /**
     * These counts are reported as throughput after each task. FileTask resets them before every
     * command runs.
     */
    private long readByteCount;
    private long writeByteCount;

    /**
     * Creates new FileContext
     */
    public
    FileContext(TaskRuntime runtime)
    {
        this.runtime = runtime;
    }

    /**
     * Resets read and write byte counts
     */
    void
    resetByteCounts()
    {
        readByteCount = 0;
        writeByteCount = 0;
    }

    /**
     * Throughput counting method
     * @return number of bytes read since last reset
     */
    public long
    getBytesRead()
    { 
        return readByteCount;
    }

    /**
     * Throughput counting method
     * @return number of bytes written since last reset
     */
    public long
    getBytesWritten()
    { 
        return writeByteCount;
    }

    /**
     * Create a new file
     */
    public boolean
    createNewFile(String path)
        throws IOException
    {
        debug("Create file: {0}", path);
        file = new File(path);
        return file.createNewFile();
    }

    /**
     * Delete a file
     * @param path of file to be deleted, if null or empty the current file is deleted.
     */
    public boolean
    deleteFile(String path)
    {
        // A null or empty path falls back to the current file. If no file has been set yet, file
        // is null and a NullPointerException follows.
        if (path != null && path.length() > 0)
        {
            file = new File(path);
        }
        debug("Delete file: {0}", file);
        return file.delete();
    }

    /**
     * Rename a file
     * @param path of file to be renamed, if null or empty the current file is renamed.
     * @param toPath file name to rename to.
     */
    public boolean
    renameFile(String path, String toPath)
    {
        if (path != null && path.length() > 0)
        {
            file = new File(path);
        }
        debug("Rename file: {0}", file);
        File toFile = new File(toPath);
        
        return file.renameTo(toFile);
    }

    /**
     * Open a file
     */
    public void
    openFile(String path, boolean read, boolean write)
        throws IOException
    {
        if (path != null && path.length() > 0)
        {
            file = new File(path);
        }
        debug("Open file: {0}", file);

        // Read and write can both be requested at once. Opening for write truncates the file.
        if (read)
        {
            fis = new FileInputStream(file);
        }
        if (write)
        {
            fos = new FileOutputStream(file);
        }
    }

    /**
     * Close a file
     */
    public void closeFile()
        throws IOException
    {
        // The streams are closed but the fields are not cleared. Calling closeFile again closes
        // them again.
        if (fis != null)
        {
            fis.close();
        }
        if (fos != null)
        {
            fos.close();
        }
    }

    /**
     * Read from current file.
     */
    public void
    readFile(int nBytes)
        throws IOException
    {
        // Wrapping the stream and then closing it also closes fis. Each open allows only one read.
        BufferedInputStream bis = new BufferedInputStream(fis);
        
        int bytesRead = 0;

        int i = bis.read();
        // At most nBytes bytes are counted, and reading stops early at end of file. The loop reads
        // one byte more than it counts, so 256 requested means 257 reads.
        while (i >= 0 && bytesRead < nBytes)
        {
            bytesRead++;
            i = bis.read();
        }

        bis.close();

        readByteCount = bytesRead;
    }

    /**
     * Write to current file.
     */
    public void
    writeFile(int nBytes)
        throws IOException
    {
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        
        int bytesWritten = 0;

        // Bytes are written in blocks of 256, so the count is rounded up. nBytes = 300 writes 512
        // bytes, and nBytes <= 0 writes nothing.
        while (bytesWritten < nBytes)
        {
            for (int i=-128; i<128; i++)
            {
                bos.write(i);
            }
            bytesWritten += 256;
        }

        // Closing the buffer flushes it and also closes fos.
        bos.close();

        writeByteCount = bytesWritten;
    }

    /**
     * List all files in directory in log.
     * @param path of directory
     */
    public void
    listDir(String path)
        throws IOException
    {
        debug("List directory: {0}", path);
        File dir = new File(path);

        String[] names = dir.list();
        if (names == null)
        {
            throw new IOException("Not a directory: " + path);
        }
        // The listing is only produced when the log level admits messages at level 10000.
        if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG)
        {
            for (String name : names)
            {        
                runtime.log(TaskLog.LOG_DEBUG, name);
            }
        }
    }

    /**
     * This runs when the runtime cleans up and closes any streams that are still open. A failure
     * is logged at level 40000 and is not thrown.
     */
    public void cleanUp(TaskLog log)
    {
        try
        {
            closeFile();
            log.log(file + " closed");
        }
        catch (IOException e)
        {
            log.log(TaskLog.LOG_ERROR, "failed to close " + file, e);
        }
    }

    //
    // Private
    //

    private void debug(String msg, Object o)
    {
        runtime.log(TaskLog.LOG_DEBUG, msg, o);
    }
}
