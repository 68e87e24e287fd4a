/*
 * Polls a URL with repeated GET requests until the response has the expected code and optional
 * content, or until the attempt budget runs out. createHttpMethod builds one GET with the task
 * parameters as query string. When regular-expression mode is on, it also compiles the verify and
 * error patterns into fields that the validators read later. executeMethod sends that same method
 * object on every attempt, checks each response against the success criteria and then against the
 * error string, and sleeps between attempts. A match on the error string ends the loop at once
 * with an IOException, even on an attempt that also passed verification.
 */
package com.brinoro.task.tasks.newhttp;

import com.ideit.net.http.HttpResponse;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Sends HTTP GET Requests To Server until expected content is returned
 */
public final class HttpGetAndWaitTask extends HttpTask {
  /**
   * Passed unchanged to HttpUtil.validateResponseCode as the expected code list on every attempt.
   */
  private String waitResponseCode = "";
  private String verifyString;
  private String errorString;
  private boolean useRegExp;
  /**
   * Pause in milliseconds between attempts; no pause follows the final attempt.
   */
  private int sleepTime = 1000;     // 1 Second
  /**
   * Attempt budget. At zero or below the loop body never runs, count stays 0, and the check after
   * the loop throws "Expected response not found" without sending anything.
   */
  private int maxRequests = 10;
  /**
   * Set only by compileRE, and only for a non-empty string; otherwise null is what
   * HttpUtil.validateContent receives.
   */
  private Pattern verifyStringRE;
  private Pattern errorStringRE;

  protected HttpMethod createHttpMethod(String url, HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler) throws IOException {
    // Compiling before any request is sent makes a bad expression fail the task up front as an
    // IOException.
    if (useRegExp) {
      compileRE();
    }
    HttpMethod m = createGetMethod(url);
    // Sets the query string from the task parameters even when that list is empty, unlike
    // HttpGetTask, which keeps a query written in the URL and skips an empty list.
    m.setQueryString(params2NameValuePairArray());
    return m;
  }

  protected HttpResponse executeMethod(HttpClient client, HttpMethod method, HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler) throws IOException {
    HttpResponse resp = null;
    boolean waiting = true;
    int count;
    // count is declared outside the loop so the check afterwards can tell exhaustion from success.
    // With maxRequests 3 and no match, attempts run at count 0, 1 and 2, sleeps follow only the
    // first two, and the loop exits with count 3.
    for (count = 0; waiting && count < maxRequests; count++) {
      resp = super.executeMethod(client, method, cntx, runtime, resultHandler);
      // Check for expected response
      try {
        // Throws while the code or content does not match yet; that is only logged, and waiting
        // stays true.
        validateVerified(runtime, resultHandler, cntx, resp);
        waiting = false;
        runtime.log(TaskLog.LOG_DEBUG, "Response validated OK. Stop waiting");
      } catch (TaskExecuteException tee) {
        runtime.log(TaskLog.LOG_DEBUG, tee.getMessage());
      }
      // Check for found error response
      try {
        // Runs after verification on every attempt, so a failure string overrides an attempt that
        // otherwise passed.
        validateErrorResponse(runtime, resultHandler, cntx, resp);
      } catch (TaskExecuteException tee) {
        runtime.log(TaskLog.LOG_DEBUG, "Stop waiting!");
        throw new IOException("Found failed string");
      }
      // count + 1 < maxRequests skips the sleep after the final attempt.
      if (waiting && count + 1 < maxRequests) {
        runtime.log(TaskLog.LOG_DEBUG, "Waiting...");
        waiting = true;
        try {
          // An interrupt is swallowed, and the loop goes on to the next attempt.
          Thread.sleep(sleepTime);
        } catch (InterruptedException ex) {
        }
      }
    }
    // waiting is cleared only by a successful validation, so reaching here with it still set means
    // every attempt was used.
    if (waiting && count >= maxRequests) {
      runtime.log(TaskLog.LOG_INFO, "Expected response not found");
      throw new IOException("Expected response not found");
    }
    // On success this is the response of the attempt that validated.
    return resp;
  }

  /**
   * Throws TaskExecuteException if unable to validate response
   */
  protected void validateVerified(TaskRuntime runtime, TaskResultHandler resultHandler, HttpContext cntx, HttpResponse resp) throws TaskExecuteException {
    // The code check comes first. The content check runs only for a non-empty verifyString and
    // passes both the plain string and any compiled pattern to HttpUtil.validateContent.
    String expectedRespCode = getWaitResponseCode();
    HttpUtil.validateResponseCode(resp, expectedRespCode);
    if (verifyString != null && verifyString.length() > 0) {
      StringBuffer contentBuffer = new StringBuffer(resp.getContent());
      // An empty body counts as a failed attempt and never reaches the content check.
      if (contentBuffer.length() <= 0) {
        throw new TaskExecuteException("No content read in HTTP response.");
      }
      HttpUtil.validateContent(runtime, contentBuffer, verifyString, null, verifyStringRE, null);
    }
  }

  /**
   * Throws TaskExecuteException if found error string
   */
  protected void validateErrorResponse(TaskRuntime runtime, TaskResultHandler resultHandler, HttpContext cntx, HttpResponse resp) throws TaskExecuteException {
    if (errorString != null && errorString.length() > 0) {
      StringBuffer contentBuffer = new StringBuffer(resp.getContent());
      // An empty body counts as no error found, the opposite of validateVerified, where an empty
      // body fails the attempt.
      if (contentBuffer.length() > 0) {
        HttpUtil.validateContent(runtime, contentBuffer, null, errorString, null, errorStringRE);
      }
    }
  }

  /**
   * A syntax error becomes an IOException so it leaves through createHttpMethod's throws clause.
   */
  private void compileRE() throws IOException {
    try {
      if (verifyString != null && verifyString.length() > 0) {
        verifyStringRE = Pattern.compile(verifyString, Pattern.MULTILINE);
      }
      if (errorString != null && errorString.length() > 0) {
        errorStringRE = Pattern.compile(errorString, Pattern.MULTILINE);
      }
    } catch (PatternSyntaxException ex) {
      throw new IOException("Can't init regexp. " + ex.getMessage());
    }
  }

  public void setWaitResponseCode(String waitResponseCode) {
    this.waitResponseCode = waitResponseCode;
  }

  public String getWaitResponseCode() {
    return waitResponseCode;
  }

  public void setVerifyString(String verifyString) {
    this.verifyString = verifyString;
  }

  public String getVerifyString() {
    return verifyString;
  }

  public void setErrorString(String verifyString) {
    this.errorString = verifyString;
  }

  public String getErrorString() {
    return errorString;
  }

  public void setUseRegExp(Boolean useRE) {
    useRegExp = useRE.booleanValue();
  }

  public Boolean getUseRegExp() {
    return Boolean.valueOf(useRegExp);
  }

  public void setSleepTime(Integer sleepTime) {
    this.sleepTime = sleepTime.intValue();
  }

  public Integer getSleepTime() {
    return Integer.valueOf(sleepTime);
  }

  public void setMaxRequests(Integer maxRequests) {
    this.maxRequests = maxRequests.intValue();
  }

  public Integer getMaxRequests() {
    return Integer.valueOf(maxRequests);
  }
}
