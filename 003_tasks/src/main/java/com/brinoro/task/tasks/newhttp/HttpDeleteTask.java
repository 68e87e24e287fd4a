package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;

// ----------------------------------------------------------------------------
//	HttpDeleteTask Class
// ----------------------------------------------------------------------------

public final class HttpDeleteTask extends HttpTask {

	@Override
	protected HttpMethod createHttpMethod(String url, HttpContext cntx, TaskRuntime runtime,
			TaskResultHandler resultHandler) throws IOException {

		// Parameters are sent in the query string, because DELETE carries no form body here.
		HttpMethod method = createDeleteMethod(url);

		// Check if url already contains a query string.
		// If so we need to append parameters.
		String query = method.getQueryString();

		// With no existing query, params replace it; empty params leave the URL unchanged.
		if (query == null || query.length() == 0) {
			// No query or empty, add params as query string
			NameValuePair[] nva = params2NameValuePairArray();
			if (nva.length > 0) {
				method.setQueryString(nva);
			}
		} else {
			// Append parameters
			String parQueryString = EncodingUtil
					.formUrlEncode(params2NameValuePairArray(), "UTF-8");

			if (parQueryString.length() > 0) {
				method.setQueryString(query + "&" + parQueryString);
			}
		}

		return method;
	}
}
// HttpDeleteTask
