package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Sends HTTP Get Requests to Server
 */
public class HttpGetTask extends HttpTask {
  protected HttpMethod createHttpMethod(String url, HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler) throws IOException {
    final HttpMethod m = createGetMethod(url);
    // A query string already present in the URL is kept, and task parameters are appended after
    // it.
    final String query = m.getQueryString();

    if (query == null || query.length() == 0) {
      // Do not set empty query string if nva is zero length
      final NameValuePair nva[] = params2NameValuePairArray();
      // An empty array is not set, so no bare "?" is added to the URL.
      if (nva.length > 0) {
        m.setQueryString(nva);
      }
    } else {
      // Add parameters from task to query string defined in URL
      final String parQueryString = EncodingUtil.formUrlEncode(params2NameValuePairArray(), "UTF-8");
      if (parQueryString.length() > 0) {
        m.setQueryString(query + "&" + parQueryString);
      }
    }
    return m;
  }
}
