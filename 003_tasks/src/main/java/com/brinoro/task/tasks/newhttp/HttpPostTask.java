/*
 * Sends an HTTP POST whose body is the task's request parameters as form fields, built with the
 * PostMethod and parameter-array helpers it inherits.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Simple HTTP POST task.
 * Executes a HTTP POST and stores the result.
 *
 */
public class HttpPostTask extends HttpTask {

  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    PostMethod method = createPostMethod(url);
    // HttpPostFileTask overrides this method and sends the same pairs as multipart string parts
    // instead.
    method.addParameters(params2NameValuePairArray());
    return method;
  }
}
