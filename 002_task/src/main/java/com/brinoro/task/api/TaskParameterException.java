package com.brinoro.task.api;

/**
 <p>Unchecked exception for errors in defining task parameters.</p>
 */
public class TaskParameterException extends RuntimeException {


    /**
     * Unchecked, so it can be thrown from BeanInfo constructors without a throws clause.
     */
    public TaskParameterException(String msg) {
        super(msg);
    }
}
