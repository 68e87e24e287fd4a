/*
 * Log4j appender that keeps the most recent events in memory as LogRecords, in a fixed-size ring
 * buffer reached through one static instance. append converts each event and, once the buffer is
 * full, overwrites the oldest record. getLogRecords returns a new array ordered oldest to newest.
 * Methods that touch the buffer are synchronized on the instance.
 */
package com.brinoro.task.log.log4j;

import com.brinoro.task.log.LogRecord;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class MemoryLogHandler
    extends AppenderSkeleton
{
    private LogRecord[]         buffer;
    private int                 size;
    /**
     * start indexes the oldest record and count is the number held; start stays 0 until the buffer
     * is full.
     */
    private int                 start, count;

    private static MemoryLogHandler instance;

    /**
     * Only the first call creates the instance; later calls return it and ignore size. The
     * no-argument form returns null until then.
     */
    public static MemoryLogHandler getInstance(int size)
    {
        if (instance == null)
            instance = new MemoryLogHandler(size);
        return instance;
    }

    public static MemoryLogHandler getInstance()
    {
        return instance;
    }

    private MemoryLogHandler(int size)
    {
        super();
        this.size = size;
        buffer    = new LogRecord[size];
        start     = 0;
        count     = 0;
    }

    public synchronized void clear()
    {
        start = 0;
        count = 0;
    }

    public synchronized void setSize(int newSize)
    {
        // Records come back oldest first, so shrinking keeps the oldest ones: five records resized
        // to three keep the first three.
        LogRecord[] oldRecords = getLogRecords();
        buffer = new LogRecord[newSize];
        size   = newSize;
        start  = 0;
        count  = Math.min(newSize, oldRecords.length);
        System.arraycopy(oldRecords, 0, buffer, 0, count);
    }

    public synchronized LogRecord[] getLogRecords()
    {
        LogRecord[] records;
        if (count < size) {
            records = new LogRecord[count];
            System.arraycopy(buffer, 0, records, 0, count);
        }
        else {
            records = new LogRecord[size];
            for (int i = 0; i < count; i++) {
                // Example with size 3 after four appends: start is 1, so indexes 1, 2, 0 are read,
                // oldest to newest.
                int index = (start + i) % buffer.length;
                records[i] = buffer[index];
            }
        }
        return records;
    }

    protected void init()
    {}

    public synchronized void append(LoggingEvent event)
    {
        // Writes just past the newest record. When the buffer is full this is the slot at start,
        // the oldest record, and start then moves forward.
        int index = (start+count) % buffer.length;
        buffer[index] = createLogRecord(event);
        if (count < buffer.length)
        {
            ++count;
        }
        else
        {
            start = (start + 1) % buffer.length;
        }
    }

    protected LogRecord createLogRecord(LoggingEvent event)
    {
        String id       = "";
        String taskPath = "";
        if (event instanceof TaskLoggingEvent) {
            TaskLoggingEvent taskEvent = (TaskLoggingEvent)event;
            id         = taskEvent.runtimeID;
            taskPath   = taskEvent.taskPath;
        }

        String message = event.getRenderedMessage();

        // Throwable lines follow the message, one per line: "failed" with lines L1 and L2 becomes
        // "failed", L1 and L2 joined by newlines.
        String[] lines = event.getThrowableStrRep();
        if (lines != null) {
            int len = lines.length;
            if (len > 0) {
                StringBuffer buf = new StringBuffer(message);
                buf.append('\n');
                buf.append(lines[0]);
                for (int i=1; i<len; ++i) {
                    buf.append('\n');
                    buf.append(lines[i]);
                }
                message = buf.toString();
            }
        }

        int  level     = event.getLevel().toInt();
        long timeStamp = event.timeStamp;
        return new LogRecord(id, taskPath, level, message, timeStamp);
    }

    public void close()
    {}

    /**
     * Events are stored as records, not formatted text, so no layout is needed.
     */
    public boolean requiresLayout()
    {
        return false;
    }
}
