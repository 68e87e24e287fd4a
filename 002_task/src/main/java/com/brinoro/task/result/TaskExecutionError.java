package com.brinoro.task.result;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Why a task failed: its message and, when saved, the stack trace as text.
 */
public class TaskExecutionError implements Serializable {
    private String errorMessage;
    /**
     * Null until setStackTrace is called.
     */
    private String stackTrace;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * The trace, causes included, is kept as text, so the error serializes without the Throwable.
     * The message is set separately.
     */
    public void setStackTrace(Throwable th) {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        this.stackTrace = sw.toString();
    }
}
