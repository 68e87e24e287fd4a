package com.brinoro.task.tasks.pool.iputil;

/**
 * Thrown if an invalid (non-parseable) IP address range is encountered.
 */
public class IPAddressRangeException extends Exception {

    /**
     * The message reaches users as it stands, so it should name the input that could not be
     * parsed.
     */
    public IPAddressRangeException(String msg) {
        super(msg);
    }
}
