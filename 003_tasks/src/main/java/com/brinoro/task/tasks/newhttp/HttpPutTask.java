/*
 * Sends an HTTP PUT with a string body, reusing the content and contentType fields, accessors and
 * default type of HttpPostContentTask. createHttpMethod repeats the parent's body setup on a
 * PutMethod instead of calling super, which would build a POST.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * HTTP PUT task.
 *
 */
public class HttpPutTask extends HttpPostContentTask {

  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    PutMethod method = createPutMethod(url);
    // A blank type is replaced by text/xml; charset=utf-8 and stored back in the field.
    if (contentType == null || contentType.length() == 0) {
      contentType = DEFAULT_CONTENT_TYPE;
    }
    method.setRequestEntity(new StringRequestEntity(content, contentType, null));

    return method;
  }

}
