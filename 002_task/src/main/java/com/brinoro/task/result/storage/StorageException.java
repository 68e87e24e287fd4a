package com.brinoro.task.result.storage;

/**
 * Signals that a problem occurred in the storage facility.
 */
public class StorageException extends Exception {

    /**
     * @param msg  the detail message that describes the problem
     */
    public StorageException(String msg) {
        // The message is the only detail; no cause is kept.
        super(msg);
    }
}
