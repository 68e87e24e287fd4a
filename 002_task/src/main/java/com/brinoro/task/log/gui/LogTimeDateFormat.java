package com.brinoro.task.log.gui;

import java.text.SimpleDateFormat;

/**
 * Date format of log record time stamps: date, time and milliseconds.
 */
public class LogTimeDateFormat extends SimpleDateFormat {

    public LogTimeDateFormat() {
        // HH gives 00 to 23, and SSS gives three-digit milliseconds after the comma.
        super("yyyy-MM-dd HH:mm:ss,SSS");
    }
}
