/*
 * Filters log calls by level, formats them and hands them to subclasses through doLog. Every
 * public log overload funnels into the private four-argument log, which drops the call if its
 * level is below currentLevel. It formats the message with MessageFormat only when parameters are
 * given, then passes the text and any throwable to doLog. The runtime ID and task path are kept
 * for subclasses to attach to their output.
 */
package com.brinoro.task.log;

import com.brinoro.task.result.TaskPath;

import java.text.MessageFormat;

public abstract class BaseLog implements Log {

    /**
     * Prints only the formatted text and ignores level and throwable; its threshold starts at
     * LOG_ERROR, so lower-level calls print nothing unless setLogLevel lowers it.
     */
    public static final Log STDOUT = new BaseLog() {

        @Override
        protected void doLog(int level, String formattedMsg, Throwable thrown) {
            System.out.println(formattedMsg);
        }
    };

    private int currentLevel = LOG_ERROR;
    protected String runtimeID;
    protected TaskPath taskPath;

    protected BaseLog() {
    }

    /**
     * Maps a level constant to its name; Integer.MIN_VALUE and Integer.MAX_VALUE stand for ALL and
     * OFF, and any unmatched value gives UNKNOWN.
     */
    public static String levelToString(int level) {
        switch (level) {
        case Integer.MIN_VALUE:
            return "ALL";
        case LOG_DEBUG:
            return "DEBUG";
        case LOG_INFO:
            return "INFO";
        case LOG_WARN:
            return "WARN";
        case LOG_ERROR:
            return "ERROR";
        case Integer.MAX_VALUE:
            return "OFF";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Setter for runtime id.
     * 
     * @param runtimeID
     *            The runtimeID to set.
     */
    public void setRuntimeID(String runtimeID) {
        this.runtimeID = runtimeID;
    }

    /**
     * Setter for task path.
     * 
     * @param taskPath
     *            The task path to set.
     */
    public void setTaskPath(TaskPath taskPath) {
        this.taskPath = taskPath;
    }

    public void setLogLevel(int newLevel) {
        currentLevel = newLevel;
    }

    public int getLogLevel() {
        return currentLevel;
    }

    public void log(String msg) {
        log(LOG_INFO, msg);
    }

    public void log(int level, String msg) {
        log(level, msg, (Object[]) null, null);
    }

    public void log(int level, String msg, Object param1) {
        log(level, msg, new Object[] { param1 }, null);
    }

    public void log(int level, String msg, Object[] params) {
        log(level, msg, params, null);
    }

    public void log(int level, String msg, Throwable thrown) {
        log(level, msg, (Object[]) null, thrown);
    }

    /**
     * Performs the logging.
     * 
     * @param level
     *            log level
     * @param formattedMsg
     *            formatted message
     * @param thrown
     *            optional throwable
     */
    protected abstract void doLog(int level, String formattedMsg, Throwable thrown);

    private void log(int level, String msg, Object[] params, Throwable thrown) {
        // The comparison is strict, so a message at exactly currentLevel is kept; a threshold of
        // Integer.MIN_VALUE keeps every level.
        if (level < currentLevel) {
            return;
        }
        doLog(level, formatMessage(msg, params), thrown);
    }

    private String formatMessage(String msg, Object[] params) {
        // Without parameters the text is returned untouched, so braces in plain messages are never
        // parsed.
        if (params == null || params.length == 0) {
            return msg;
        }
        // Formatting needs "{0" in the text: "Copied {0} files" with params [3] becomes "Copied 3
        // files", while a message using only "{1}" is returned unformatted.
        if (msg.indexOf("{0") >= 0) {
            // A malformed pattern leaves the message unformatted.
            try {
                msg = MessageFormat.format(msg, params);
            } catch (RuntimeException ignored) {
            }
        }
        return msg;
    }

}
