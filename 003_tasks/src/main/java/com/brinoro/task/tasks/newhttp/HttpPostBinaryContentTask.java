/*
 * Sends an HTTP POST whose body is the content parameter turned into raw bytes by
 * StringBinaryUtil.decode, and records the response hex-encoded as string data. createHttpMethod
 * builds the request from the contentType and content fields. setResultData then stores the
 * response body, logs a debug marker and attaches a request summary built by createRequest. That
 * summary keeps only the method name, the URL without its query string and the request headers,
 * with a fixed placeholder in place of the body. The StringBuffer accessors copy the content in
 * and out, so the task never holds the caller's buffer.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskLog;
import com.ideit.net.http.HttpRequest;
import com.ideit.net.http.HttpResponse;
import com.ideit.util.StringBinaryUtil;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.result.HttpCustomData;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * HTTP POST that can handle plain text mixed with hex-coded binary.
 *
 */
public final class HttpPostBinaryContentTask extends HttpTask {

  private static final String HEADER_CONTENT_TYPE = "Content-Type";
  private static final String DEFAULT_CONTENT_TYPE = "";

  protected String contentType;
  protected String content;


  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    PostMethod method = createPostMethod(url);
    // A null or blank type is replaced and written back to the field, so getContentType reports
    // the substituted value once a request has been built.
    if (contentType == null || contentType.length() == 0) {
      contentType = DEFAULT_CONTENT_TYPE;
    }
    // Decoding runs on every request from the stored String, and the resulting array is sent with
    // the chosen type as its Content-Type.
    byte b[] = StringBinaryUtil.decode(content);
    method.setRequestEntity(new ByteArrayRequestEntity(b, contentType));

    return method;
  }

  protected HttpRequest createRequest(TaskRuntime runtime,
                                      HttpMethod method) {
    // Starts empty so that a failure reading the URI still yields a request object, with only an
    // error logged.
    String urlString = "";
    try {
      urlString = method.getURI().toString();
      int qIndex = urlString.indexOf('?');
      if (qIndex > 0) {
        urlString = urlString.substring(0, qIndex);
      }
    } catch (Exception ex) {
      runtime.log(TaskLog.LOG_ERROR, "Internal error: Malformed URL?");
    }
    HttpRequest req = new HttpRequest(method.getName(), urlString);
    try {
      // The summary carries a placeholder rather than the decoded bytes.
      req.setData("<binary data>");
    } catch (Exception ex) {
    }

    // Set Request headers
    Header[] headers = method.getRequestHeaders();
    for (Header header : headers) {
      String name = header.getName();
      String value = header.getValue();
      req.addHeader(name, value);
    }
    return req;
  }

  protected void setResultData(TaskRuntime runtime,
                               TaskResultHandler resultHandler, HttpContext cntx,
                               HttpMethod method, HttpResponse resp) {
    // Set byte[] result data
    boolean thisIsABinaryTask = true;
    if (thisIsABinaryTask) {
      // For binary contents e.g. pictures, Use String hex encoding
      byte[] b = new byte[0];
      try {
        // On an IOException the error is logged and b stays the empty array, so an empty hex
        // string is still stored.
        b = method.getResponseBody();
      } catch (IOException ioe) {
        String errorMessage =
                "Warning: Ignoring IOError trying to read HTTP response ";
        if (ioe.getMessage() != null) {
          errorMessage += "(" + ioe.getMessage() + ")";
        }
        runtime.log(TaskLog.LOG_ERROR, errorMessage);
      }
      if (b != null) {
        resultHandler.setByteData(null);
        StringBuffer sb = new StringBuffer();
        StringBinaryUtil.encode(b, sb);
        resultHandler.setStringData(sb);
      }
    } else {
      if (resp != null) {
        resultHandler.setByteData(resp.getData());
      } else {
        resultHandler.setByteData(null);
      }
    }
    if (resp != null) {
      byte[] rd = resp.getData();
      if (rd != null) {
        StringBuffer sb = new StringBuffer();
        StringBinaryUtil.encode(resp.getData(), sb);
        resultHandler.setStringData(sb);
      } else {
        resultHandler.setByteData(null);
      }
    } else {
      resultHandler.setByteData(null);
    }

    // Only a fixed marker is logged; the posted bytes themselves never reach the log.
    if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG) {
      StringBuffer postDataBuffer = new StringBuffer();
      postDataBuffer.append("POST Data: <binary>");
      runtime.log(TaskLog.LOG_DEBUG, postDataBuffer.toString());
    }

    // Custom data is built when either side exists, and the request summary is rebuilt here from
    // the method's current URI and headers.
    if (resp != null || method != null) {
      HttpCustomData customData = new HttpCustomData();
      if (method != null) {
        customData.setRequestData(createRequest(runtime, method));
      }
      if (resp != null) {
        customData.setResponseData(resp);
      }
      resultHandler.setCustomData(customData);
    } else {
      resultHandler.setCustomData(null);
    }
  }

  // Get the Content Type used for POST data.
  public String getContentType() {
    return contentType;
  }

  // Set the Content Type for POST data
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  // Get the parameter mix of plain text and hex coded binary.
  public StringBuffer getContent() {
    // Clone the data
    return new StringBuffer(content);
  }

  // Set the parameter mix of plain text and hex coded binary.
  public void setContent(StringBuffer content) {
    // Clone the data
    this.content = content.toString();
  }
}
