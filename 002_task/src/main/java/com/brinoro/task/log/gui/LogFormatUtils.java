package com.brinoro.task.log.gui;

import com.brinoro.task.log.Log4JImpl;

import java.util.Date;

/**
 * Utility classes for formating time and log levels.
 */
public class LogFormatUtils {

    /**
     * Shared static Date and formatter are changed on each call, so formatDate must not be called
     * from several threads at once.
     */
    private static LogTimeDateFormat df = new LogTimeDateFormat();

    private static Date date = new Date();

    /**
     * Returns a date formated as String.
     * 
     * @param time
     *                time
     * @return formated time
     */
    public static String formatDate(Long time) {
        // A null Long throws NullPointerException on unboxing.
        date.setTime(time);
        return df.format(date);
    }
    
    /**
     * Returns a formated level.
     * 
     * @param level
     *               level
     * @return level as formated string
     */
    public static String formatLevel(Integer level) {
        return Log4JImpl.levelToString(level);
    }   
}
