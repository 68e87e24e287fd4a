package com.brinoro.task.log;

import com.brinoro.task.log.log4j.MemoryLogHandler;

import java.lang.reflect.Constructor;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;

/**
 * Static helpers that build Log4JImpl logs and attach console and shared memory appenders.
 */
public class LogHandler {

    /**
     * Constructor
     */
    public LogHandler() {
    }

    /**
     * Returns log.
     * 
     * @param runtimeID
     *            the runtime log
     * @return log instance
     */
    public static Log createLogger(String runtimeID) {
        Log logger = new Log4JImpl(runtimeID);
        // Integer.MIN_VALUE lets every level through, overriding the ERROR default of BaseLog.
        logger.setLogLevel(Integer.MIN_VALUE);
        logger.setRuntimeID(runtimeID);
        return logger;
    }

    /**
     * Adds a console handler that prints LogRecords to System.out.
     * 
     * @param log
     *            task log
     * @param pattern
     *            pattern 
     */
    public static void addConsoleHandler(Log log, String pattern) {
        // Throws ClassCastException for any Log that is not a Log4JImpl.
        Log4JImpl log4j = (Log4JImpl) log;
        PatternLayout layout;
        try {
            // Tries the task-aware layout first, then falls back to plain log4j PatternLayout if
            // it cannot be loaded or built.
            layout = instantiateLayout("com.brinoro.task.log.log4j.TaskPatternLayout", pattern);
        } catch (InstantiationException e1) {
            try {
                layout = instantiateLayout("org.apache.log4j.PatternLayout", pattern);
            } catch (InstantiationException e2) {
                throw new RuntimeException("failed to use PatternLayout", e2);
            }
        }
        Appender appender = new ConsoleAppender(layout, ConsoleAppender.SYSTEM_OUT);
        log4j.getLogger().addAppender(appender);
    }

    /**
     * Loads the class by name and calls its (String) constructor; any failure becomes an
     * InstantiationException with the cause attached.
     */
    private static PatternLayout instantiateLayout(String className, String pattern) throws InstantiationException {
        try {
            Class layoutClass = Class.forName(className);
            Constructor constructor = layoutClass.getConstructor(new Class[] { String.class });
            return (PatternLayout) constructor.newInstance(new Object[] { pattern });
        } catch (Exception e) {
            InstantiationException ie = new InstantiationException("failed to instantiate " + className);
            ie.initCause(e);
            throw ie;
        }
    }
    
    /**
     * Adds a memory handler to the log.
     * 
     * @param log
     *            task log
     * @param sizeLimit
     *            max number of log records
     */
    public static void addMemoryHandler(Log log, int sizeLimit) {
        // Each call adds another appender, so calling twice on one log adds the handler twice.
        Log4JImpl log4j = (Log4JImpl) log;
        log4j.getLogger().addAppender(MemoryLogHandler.getInstance(sizeLimit));
    }

    /**
     * Adds a memory handler to the log.
     * 
     * @param log
     *            task log
     */
    public static void addMemoryHandler(Log log) {
        Log4JImpl log4j = (Log4JImpl) log;
        log4j.getLogger().addAppender(MemoryLogHandler.getInstance());
    }


    
    /**
     * Sets the size of the memory log.
     * 
     * @param sizeLimit
     *            max number of log records
     */
    public static void setMemoryHandlerSize(int sizeLimit) {
        MemoryLogHandler hdlr = MemoryLogHandler.getInstance();
        // The shared handler may be null, so these helpers skip or return an empty array instead
        // of failing.
        if (hdlr != null) {
            hdlr.setSize(sizeLimit);
        }
    }
    
    /**
     * Clears the memory log.
     */
    public static void clearMemoryHandler() {
        MemoryLogHandler hdlr = MemoryLogHandler.getInstance();
        if (hdlr != null){
            hdlr.clear();
        }
    }
    
    /**
     * Returns a list of LogRecord objects from the MemoryHandler.
     * 
     * @return log records
     */
    public static LogRecord[] getMemoryLogRecords() {
        MemoryLogHandler hdlr = MemoryLogHandler.getInstance();
        // Empty array rather than null when no memory handler exists.
        if (hdlr == null ) return new LogRecord[0];
        return hdlr.getLogRecords();
    }
}
