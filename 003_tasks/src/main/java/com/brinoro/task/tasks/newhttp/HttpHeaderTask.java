/*
 * Edits the request headers kept in the HttpContext that the runtime shares, so later HTTP tasks
 * in the same run send them. It first creates and registers a context if none exists. Then it sets
 * each configured header, or removes it when the value is null or empty.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Used to set http header for following http tasks.
 */
public final class HttpHeaderTask implements Task {
  private KeyValueVector headers;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
    // Reports an empty result before any work, so the early return below still leaves one.
    resultHandler.reportEmpty();
    HttpContext cntx = HttpContext.getHttpContext(runtime);
    if (cntx == null) {
      cntx = new HttpContext(resultHandler.shouldCountBytes());
      HttpContext.setHttpContext(runtime, cntx);
    }
    // An empty or missing list still leaves a context registered in the runtime.
    if (headers == null || headers.size() <= 0) {
      return;
    }
    int max = headers.size();
    for (int i = 0; i < max; i++) {
      String name = (String) headers.keyAt(i);
      String value = (String) headers.valueAt(i);
      if (value == null || value.length() == 0) {
        cntx.removeRequestHeader(name);
      } else {
        cntx.setRequestHeader(name, value);
      }
    }
  }

  public void setHeaders(KeyValueVector headers) {
    this.headers = headers;
  }

  public KeyValueVector getHeaders() {
    return headers;
  }
}
