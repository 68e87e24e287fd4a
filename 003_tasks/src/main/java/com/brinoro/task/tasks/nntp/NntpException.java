/*
 * Checked NNTP failure; the two-argument form appends the cause's message after a newline.
 */
package com.brinoro.task.tasks.nntp;

public class NntpException extends Exception {
	public NntpException(String msg) {
		super(msg);
	}

	public NntpException(String msg, Throwable ex) {
		super(msg + "\n" + ex.getMessage());
	}
}
