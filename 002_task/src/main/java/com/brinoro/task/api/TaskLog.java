package com.brinoro.task.api;

/**
 * This is a class for use with Tasks to select logging levels
 * and to log messages.
 *
 */
public interface TaskLog {
    /**
     * Log level to use in log methods.
     */
    public static final int LOG_ALL = Integer.MIN_VALUE;

    /**
     * Log level to use in log methods or to set the log level
     * for the framework.
     */
    public static final int LOG_DEBUG = 10000;

    /**
     * Log level to use in log methods or to set the log level
     * for the framework.
     */
    public static final int LOG_INFO = 20000;

    /**
     * Log level to use in log methods or to set the log level
     * for the framework.
     */
    public static final int LOG_ERROR = 40000;

    /**
     * Log level to use in log methods or to set the log level
     * for the framework.
     */
    public static final int LOG_OFF = Integer.MAX_VALUE;

    /**
     * Log a message using whatever mechanism is used currently
     * for the framework.
     *
     * @param message the message
     */
    void log(String message);

    /**
     * Log a message using whatever mechanism is used currently
     * for the framework at a given level.
     *
     * @param level   Desired log level
     * @param message the message
     */
    void log(int level, String message);

    /**
     * Log a message using whatever mechanism is used currently
     * for the framework at a given level and with a given object.
     *
     * @param level   Desired log level
     * @param message the message
     * @param object  an extra arg for logging
     */
    void log(int level, String message, Object object);

    /**
     * Log a message using whatever mechanism is used currently
     * for the framework at a given level and with a given
     * array of objects.
     *
     * @param level   Desired log level
     * @param message the message
     * @param args    a list of arguments for logging
     */
    void log(int level, String message, Object[] args);

    /**
     * Log a message with an exception's message and stacktrace
     * at a given level.
     *
     * @param level   Desired log level
     * @param message     the message for logging
     * @param e Throwable to extract a message and back trace from
     */
    void log(int level, String message, Throwable e);

    /**
     * Determines the logging level.
     *
     * @return int with level; TaskLog.LOG_ALL, TaskLog.LOG_DEBUG,
     * TaskLog.LOG_INFO, TaskLog.LOG_ERROR, or TaskLog.LOG_OFF
     */
    int getLogLevel();

}
