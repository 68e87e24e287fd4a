package com.brinoro.task.tasks.telnet;

/**
 * Exception of the IO exception wrapper type.
 *
 *
 */
public class TelnetException extends Exception {

    public TelnetException(String msg) {
        super(msg);
    }

    public TelnetException(String msg, Throwable ex) {
        // Only the cause's message is kept, joined by a newline; the cause itself and its stack
        // are not chained.
        super(msg + "\n" + ex.getMessage());
    }
}
