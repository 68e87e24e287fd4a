package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * HTTP PUT file task.
 *
 */
public final class HttpPutFileTask extends HttpTask {

  protected String path;


  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    // Turns off content encoding for this task before the method is built.
    contentEncodingEnabled = false;
    PutMethod method = createPutMethod(url);
    // Throws FileNotFoundException when the path does not exist. The stream is read when the
    // request is sent.
    BufferedInputStream is =
            new BufferedInputStream(new FileInputStream(path));
    // No length is given, so the entity length is left unknown.
    method.setRequestEntity(new InputStreamRequestEntity(is));

    return method;
  }

  /**
   * Return the path to the file
   */
  public String getPath() {
    return path;
  }

  /**
   * Set path to file which contents that is transferred to the server.
   */
  public void setPath(String path) {
    this.path = path;
  }
}
