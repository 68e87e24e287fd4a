/*
 * Log4j event that also carries a task run id and the task path as a string, read directly by the
 * memory appender and the R converter.
 */
package com.brinoro.task.log.log4j;

import com.brinoro.task.result.TaskPath;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public final class TaskLoggingEvent
    extends LoggingEvent
    implements Serializable
{
    String runtimeID;
    String taskPath;

    public TaskLoggingEvent(String runtimeID, TaskPath   taskPath,
                            Logger category, Level priority, Object message,
                            Throwable throwable)
    {
        super(runtimeID, category, priority, message, throwable);
        this.runtimeID = runtimeID;
        // A null path is stored as an empty string.
        this.taskPath  = taskPath == null ? "" : taskPath.toString();
    }
}
