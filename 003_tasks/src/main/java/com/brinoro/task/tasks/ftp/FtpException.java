package com.brinoro.task.tasks.ftp;

/**
 * Checked error for FTP failures; FtpTask turns it into a TaskExecuteException using only its
 * message.
 */
public class FtpException extends Exception {

    /**
     * Creates a new FtpException object.
     */
    public FtpException(String msg) {
        super(msg);
    }

    /**
     * Creates a new FtpException object.
     */
    public FtpException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
