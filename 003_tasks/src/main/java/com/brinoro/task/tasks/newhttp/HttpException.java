/*
 * An IOException subtype that carries only a message, so HTTP failures pass through existing
 * IOException handling.
 */
package com.brinoro.task.tasks.newhttp;

import java.io.IOException;

// ----------------------------------------------------------------------------
//	HttpException Class
// ----------------------------------------------------------------------------

public class HttpException extends IOException {
	public HttpException(String s) {
		super(s);
	}
}
