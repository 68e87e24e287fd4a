/*
 * Fetches a page with one GET, then crawls further resources from it and counts them as extra
 * transactions. executeMethod gets the root response from HttpGetTask and hands it to crawl. crawl
 * builds the root resource from that response, runs one crawl job through a fresh WebHandler, then
 * walks the collected resources to add their byte counts to the root response and raise
 * transactionCount. execute reports that count after the request, and at debug or minimum log
 * level it also attaches the crawled tree to the result. webHandler and transactionCount are
 * instance state that crawl writes and execute reads.
 */
package com.brinoro.task.tasks.newhttp;

import com.ideit.job.JobController;
import com.ideit.net.http.HttpResponse;
import com.ideit.net.http.HttpStatus;
import com.ideit.web.MimeTypes;
import com.ideit.web.Reference;
import com.ideit.web.Resource;
import com.ideit.web.ResourceHttpMetaData;
import com.ideit.web.ResourceMetaData;
import com.ideit.web.URLCrawlConfig;
import com.ideit.web.URLCrawlJob;
import com.ideit.web.Web;
import com.ideit.web.WebConstraint;
import com.ideit.web.WebException;
import com.ideit.web.WebHandler;
import com.ideit.web.WebTree;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Execute a HTTP GET to retrieve a whole page, including inlined resources. If
 * not set in the HttpInitTask, <b>crawl.userAgent</b> will be set to "Minq
 * HttpClient/1.0"
 */
public final class HttpGetPageTask extends HttpGetTask {
  /**
   * Accepts references whose type byte is 1, 2 or 3, and only the protocol string "http". The
   * crawl config and allocateWebTree share this filter.
   */
  private static WebConstraint CONSTRAINT = new WebConstraint() {
    public boolean allow(Reference cmp) {
      byte type = cmp.getType();
      return (type == 3 ||
        type == 2 || type == 1);
    }

    public boolean allowProtocol(String proto) {
      return "http".equals(proto);
    }
  };

  /**
   * Passed to the WebHandler constructor on each crawl. It is 0 when the setter is never called,
   * while the bean default is 1.
   */
  private int numThreads;
  /**
   * When true, the first resource in state 3 that has HTTP metadata fails the whole request.
   */
  private boolean failOnParts;

  private WebHandler webHandler;
  /**
   * Starts at 1 for the root request; crawl resets it and adds one for each extra resource.
   */
  private int transactionCount = 1;

  public HttpGetPageTask() {
    super();
  }

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
    // The transactionCount and webHandler read below are the values crawl left during this
    // request.
    super.execute(runtime, resultHandler);
    // Report number of actually sent http requests
    resultHandler.reportNumTransactions(transactionCount);
    // To avoid bloading memory, we can't store the web tree in memory when running several
    // threads (for example several hundreds), only if logging is enabled
    if (runtime.getLogLevel() == Integer.MIN_VALUE || runtime.getLogLevel() == TaskLog.LOG_DEBUG) {
      try {
        // Builds the tree from the crawl origin under CONSTRAINT. Any failure is only printed, so
        // it never fails the task.
        WebTree treeModel = webHandler.allocateWebTree(webHandler.getOrigin(), CONSTRAINT, -1, true);
        resultHandler.setCustomData(treeModel);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  protected HttpResponse executeMethod(HttpClient client, HttpMethod method, HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler)
    throws IOException {
    // Get root
    HttpResponse httpResp = super.executeMethod(client, method, cntx, runtime, resultHandler);
    // Crawl failures surface as IOException from here, after the root response has already been
    // received.
    crawl(cntx, runtime, resultHandler, httpResp);
    return httpResp;
  }

  /**
   * Do the crawl
   */
  protected void crawl(HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler, HttpResponse httpResp) throws IOException {
    // Reset on every call so a reused task instance does not carry counts from an earlier run.
    transactionCount = 1;  // We already have the root
    // A new handler is made on every call and replaces the previous one, which is the one execute
    // reads afterwards.
    webHandler = new WebHandler(numThreads);
    Web web = webHandler.getWeb();

    // Create root for URL
    URL url;
    try {
      url = new URL(httpResp.getURLString());
    } catch (MalformedURLException mue) {
      throw new IOException("Malformed URL:" + httpResp.getURLString());
    }
    Resource origin = new Resource(url);
    // Fallback MIME type for a response without a Content-Type header.
    String mimeType = MimeTypes.getType(0);
    if (httpResp.getHeader("Content-Type") != null) {
      mimeType = httpResp.getHeader("Content-Type");
      // Cuts at the first semicolon, so "text/html; charset=UTF-8" becomes "text/html".
      int ix = mimeType.indexOf(';');
      if (ix != -1) {
        mimeType = mimeType.substring(0, ix);
      }
    }
    origin.setMimeType(mimeType);
    ResourceMetaData metaData = origin.getMetaData();
    // The root gets its content length and response code from the already received response,
    // because it is not fetched again here.
    if (httpResp.getData() != null) {
      metaData.setContentLength(httpResp.getData().length);
      web.setMetaData(origin, metaData);
    }
    ResourceHttpMetaData httpMetaData = origin.getHttpMetaData();
    if (httpMetaData != null) {
      httpMetaData.setHttpResponseCode(httpResp.getResponseCode());
      web.setHttpMetaData(origin, httpMetaData);
    }

    // User-Agent
    String userAgent = cntx.getRequestHeader("User-Agent");
    // A User-Agent header set in the HttpContext wins; otherwise a fixed default string goes into
    // crawl.userAgent.
    if (userAgent == null) {
      userAgent = "Minq HttpClient/1.0";
    }

    // Crawler Config
    Properties crawlProps = new Properties();
    crawlProps.setProperty("crawl.storeMeta", "true");
    crawlProps.setProperty("crawl.storeHttpMeta", "true");
    crawlProps.setProperty("crawl.userAgent", userAgent);

    JobController jobControl = null;
    try {
      runtime.log(TaskLog.LOG_DEBUG, "Crawling: {0}...", url);
      webHandler.start();
      webHandler.setOrigin(origin);
      URLCrawlConfig config = new URLCrawlConfig(CONSTRAINT, crawlProps);
      // The job is given the root content already read in httpResp.
      URLCrawlJob job = new URLCrawlJob(origin, (short) 1, httpResp.getContent());
      jobControl = webHandler.install(job, 5, config);
      jobControl.start();
      // Blocks until the crawl job ends; an interrupt while waiting becomes an IOException.
      jobControl.join();
      runtime.log(TaskLog.LOG_DEBUG, "Crawl job done.");
    } catch (WebException we) {
      throw new IOException("Crawl job failed: " + we.getMessage());
    } catch (InterruptedException ie) {
      throw new IOException("Crawl job failed: " + ie.getMessage());
    } finally {
      // Runs on success and failure alike, so the handler is always killed; the job is aborted
      // only if install returned one.
      webHandler.kill();
      if (jobControl != null) {
        jobControl.abort();
      }
    }

    // Count number of inlined resources
    int bytesReadDuringCrawl = 0;
    // The root is skipped in the count because its bytes and its transaction are already in
    // httpResp.
    Resource root = (Resource) web.getOrigin();
    Iterator i = web.iterator();
    while (i.hasNext()) {
      Resource resource = (Resource) i.next();
      // Each resource in state 2 other than the root adds one transaction and, if metadata exists,
      // its content length.
      if (resource.getState() == 2 && resource != root) {
        runtime.log(TaskLog.LOG_DEBUG, "Got resource: {0}", resource);
        ResourceMetaData meta = resource.getMetaData();
        if (meta != null) {
          bytesReadDuringCrawl += meta.getContentLength();
        }
        transactionCount++;
      }
      // State 3 resources matter only when they have HTTP metadata and failOnParts is set. For
      // code 404 the text is the status text followed by " [404]", wrapped in "I/O error (...)"
      // when the error type is 1.
      if (resource.getState() == 3) {
        ResourceHttpMetaData meta = resource.getHttpMetaData();
        if (meta != null) {
          int code = meta.getHttpResponseCode();
          String errTxt;
          // A code of -1 is reported as plain "I/O error" without a status text.
          if (code != -1) {
            errTxt = HttpStatus.getStatusText(code) + " [" + code + "]";
            if (resource.getError().getType() == 1) {
              errTxt = "I/O error (" + errTxt + ")";
            }
          } else {
            errTxt = "I/O error";
          }
          if (failOnParts) {
            throw new IOException("Get page failed; failing part: " + resource.getId() + ": " + errTxt);
          }
        }
      }
    }

    // We read this many actual bytes
    httpResp.setBytesRead(httpResp.getBytesRead() + bytesReadDuringCrawl);
  }

  public Integer getNumThreads() {
    return Integer.valueOf(numThreads);
  }

  public void setNumThreads(Integer numThreads) {
    this.numThreads = numThreads.intValue();
  }

  public Boolean getFailOnParts() {
    return Boolean.valueOf(failOnParts);
  }

  public void setFailOnParts(Boolean failOnParts) {
    this.failOnParts = failOnParts.booleanValue();
  }
}
