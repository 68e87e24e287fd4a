package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Simple Task that sends a POST request to an HTTP server
 * with the SOAPAction header and an XML body.
 */
public class HttpPostSOAPTask extends HttpPostContentTask {

  public static final String HEADER_SOAP_ACTION = "SOAPAction";

  private String soapAction;


  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    // The cast holds because the parent always builds a PostMethod.
    PostMethod method =
            (PostMethod) super.createHttpMethod(url, cntx, runtime,
                                                resultHandler);
    // Add SOAP action header
    if (soapAction != null && soapAction.length() != 0) {
      method.setRequestHeader(HEADER_SOAP_ACTION, soapAction);
    }

    return method;
  }


  /**
   * Get the value of the SOAP action parameter
   */
  public String getSOAPAction() {
    return soapAction;
  }

  /**
   * Set the value of the SOAP action parameter
   */
  public void setSOAPAction(String soapAction) {
    this.soapAction = soapAction;
  }


}
