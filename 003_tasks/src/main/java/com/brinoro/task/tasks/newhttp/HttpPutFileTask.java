package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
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
    // Throws FileNotFoundException when the path does not exist. The file is read whole and
    // closed here, and its length is sent as the content length.
    try (FileInputStream is = new FileInputStream(path)) {
      method.setRequestEntity(new ByteArrayRequestEntity(is.readAllBytes()));
    }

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
