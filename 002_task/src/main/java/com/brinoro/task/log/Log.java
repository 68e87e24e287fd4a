package com.brinoro.task.log;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.result.TaskPath;

/**
 * This interface extends the {@link TaskLog} interface with a few extensions.
 * Stores information about the log level.
 * 
 * @see com.brinoro.task.api.TaskLog
 */
public interface Log extends TaskLog {

    /** Warning log level. */
    public static final int LOG_WARN = 30000;

    /**
     * New log level.
     */
    public static final int LOG_FATAL = 50000;

    /**
     * Sets the current log level.
     * 
     * @param newLevel
     *            new log level
     */
    public void setLogLevel(int newLevel);

    /**
     * Sets the runtime ID.
     * 
     * @param runtimeID
     *            runtime ID
     */
    public void setRuntimeID(String runtimeID);

    /**
     * Sets the task path.
     * 
     * @param path
     *            task path
     */
    public void setTaskPath(TaskPath path);

}
