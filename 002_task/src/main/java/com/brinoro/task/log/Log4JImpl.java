package com.brinoro.task.log;

import com.brinoro.task.log.log4j.TaskLoggingEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class implement a task log based on log4j.
 * 
 * @see com.brinoro.task.log.BaseLog
 */
public final class Log4JImpl extends BaseLog {

    private Logger logger;

    /**
     * Constructor
     * 
     * @param runtimeID
     *            runtime id
     */
    protected Log4JImpl(String runtimeID) {
        logger = Logger.getLogger(runtimeID);
        // Level.ALL so the log4j logger itself never filters; BaseLog's threshold decides.
        logger.setLevel(Level.ALL);
    }

    /**
     * Constructor taking a custom logger.
     * 
     * @param logger
     *            custom logger
     */
    public Log4JImpl(Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns the log4j logger.
     * 
     * @return the logger
     */
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected void doLog(int level, String formattedMsg, Throwable thrown) {
        // Goes straight to the appenders, so log4j's own level check on the logger is skipped;
        // filtering happens only in BaseLog.
        logger.callAppenders(new TaskLoggingEvent(runtimeID, taskPath, this.logger, getLog4JLevel(level),
                formattedMsg, thrown));
    }

    /**
     * Unlisted level numbers map to Level.OFF; unlike levelToString, LOG_FATAL maps to FATAL here.
     */
    private static Level getLog4JLevel(int level) {
        switch (level) {
        case Integer.MIN_VALUE:
            return Level.ALL;
        case LOG_DEBUG:
            return Level.DEBUG;
        case LOG_INFO:
            return Level.INFO;
        case LOG_WARN:
            return Level.WARN;
        case LOG_ERROR:
            return Level.ERROR;
        case LOG_FATAL:
            return Level.FATAL;
        default:
            return Level.OFF;
        }
    }

}
