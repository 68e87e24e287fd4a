package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * Simple Task that sends a POST request to an HTTP server,
 * converts the result to a string and return the data.
 *
 */
public class HttpPostContentTask extends HttpTask {

  /**
   * Package-visible so the bean info classes can show it as the default.
   */
  static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=utf-8";

  protected String contentType;
  protected String content;


  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    PostMethod method = createPostMethod(url);
    // A null or empty type is replaced on the field itself, so the getter then returns the
    // default.
    if (contentType == null || contentType.length() == 0) {
      contentType = DEFAULT_CONTENT_TYPE;
    }
    // The null charset leaves the charset choice to StringRequestEntity.
    method.setRequestEntity(new StringRequestEntity(content, contentType, null));

    return method;
  }


  /**
   * Get the Content Type used for POST data.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * Set the Content Type for POST data
   */
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }


  /**
   * Get the parameter content.
   */
  public StringBuffer getContent() {
    // Clone the data
    StringBuffer sb = new StringBuffer(content);
    return sb;
  }

  /**
   * Set the parameter content
   */
  public void setContent(StringBuffer newContent) {
    // Clone the data
    this.content = newContent.toString();
  }

}
