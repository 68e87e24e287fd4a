package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.result.HttpCustomData;
import com.brinoro.task.tasks.extract.ExtractTask;

// ----------------------------------------------------------------------------
//	HttpExtractTask Class
//  Searches for a string between a leading and ending string in previous
//  "recored" HTTP result. If found, the resulting string is saved in 
//  a variable for later use.
//  - Is assumed used directly after a request
// ----------------------------------------------------------------------------

public final class HttpExtractTask extends ExtractTask {
	/**
	 * Works on the result that resultHandler still holds, so it must run directly after an HTTP
	 * request task.
	 */
	@Override
	protected void doExtract(TaskResultHandler resultHandler) throws TaskExecuteException {
		// The patterns are compiled on every run, before the context check.
		if (useRegExp) {
			compileRE();
		}

		HttpContext cntx = HttpContext.getHttpContext(runtime);
		if (cntx == null) {
			throw new TaskExecuteException("No current HTTP context defined.");
		}

		Object data = resultHandler.getCustomData();
		// Anything other than HttpCustomData, including another task type's result, is treated as
		// no HTTP result.
		if (data != null && data instanceof HttpCustomData) {
			HttpCustomData httpData = (HttpCustomData) data;
			// headerName selects a response header to search; the body string and headers are both
			// passed so HttpUtil can choose between them.
			HttpUtil.searchVariable(runtime, cntx, resultHandler.getStringData(),
				httpData.getResponseHeaders(), variableName, headerName, prefixString,
				suffixString, useRegExp, prefixRE, suffixRE);
		} else {
			throw new TaskExecuteException("No current HTTP result known.");
		}
	}

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	// ----------------------------------------------------------------------------
	// Members
	// ----------------------------------------------------------------------------

	private String headerName;
}
