package com.brinoro.task.tasks.newhttp;

import com.ideit.net.http.HttpRequest;
import com.ideit.net.http.HttpResponse;
import com.ideit.net.http.NVPair;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.api.TaskTimeoutException;
import com.brinoro.task.api.TimeoutCapable;
import com.brinoro.task.result.HttpCustomData;
import com.brinoro.task.tasks.newhttp.auth.PreemtiveDigestAuthHandler;
import com.brinoro.task.tasks.newhttp.ssl.SSLBogusTrustManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;

public abstract class HttpTask implements Task, TimeoutCapable {
  /** The URL to the document we want. */
  private String URL;

  /** parameters for request */
  private KeyValueVector params;

  /** Variables for extract from response */
  private String extractVariables;

  /** Expected result code(s) from request. */
  protected String responseCode = "";

  /** Flag indicating wether we enable content-encoding */
  protected boolean contentEncodingEnabled = true;

  /** Flag indicating whether we already initiated SSL stuff. */
  private static boolean sslInitiated = false;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {

    HttpContext cntx = getHttpContext(runtime, resultHandler);

    // do this each time for dynamic url-s
    String fullUrlString = substituteParamsAndURL(runtime, cntx, getURL());

    runtime.log(TaskLog.LOG_INFO, "Executing HTTP request for URL: {0}", fullUrlString);

    // create the HttpMethod from concrete class
    HttpMethod method = null;
    HttpResponse resp = null;
    try {
      method = createHttpMethod(fullUrlString, cntx, runtime, resultHandler);

      // We handle redirection
      method.setFollowRedirects(false);

      // Headers must be on the method before encodeContent runs, since it looks for a
      // Content-Encoding request header.
      cntx.addRequestHeaders(method);

      // content-encoding
      encodeContent(runtime, method);

      // Set timeout
      HttpClient client = cntx.getHttpClient();
      HttpClientParams params = client.getParams();
      int timeout = resultHandler.getExecuteTimeout();
      // The client lives in the per-user context and keeps its params between calls, so both
      // timeouts are reset on every execution. A value of zero or less becomes 0, which means no
      // timeout.
      if (timeout > 0) {
        params.setSoTimeout(timeout);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
      } else {
        params.setSoTimeout(0);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(0);
      }

      // HTTP Digest pre-emtive auth
      PreemtiveDigestAuthHandler digestHandler = cntx.getPreemtiveDigestAuthHandler();
      if (digestHandler != null) {
        digestHandler.processBeforeRequest(method);
      }

      // execute and create response
      resp = executeMethod(client, method, cntx, runtime, resultHandler);
      // support for http session
      cntx.setLastResponse(resp);

      // http auth
      boolean digestAuthUsed = false;

      // enable librarys http authorization handling (if used)
      Header usedAuthHeader = method.getRequestHeader("Authorization");
      if (usedAuthHeader != null) {
        String usedAuth = usedAuthHeader.getValue();
        if (usedAuth.toLowerCase().startsWith("digest")) {
          digestAuthUsed = true;
        }

        // Once a digest Authorization header has gone out, later requests switch to the
        // pre-emptive digest handler. Library pre-emptive auth is turned off so it does not also
        // add credentials.
        if (digestAuthUsed) {
          digestHandler = cntx.getPreemtiveDigestAuthHandler();
          if (digestHandler == null) {
            // not using pre-emtive handler, since we have used digest once
            client.getParams();
            params.setAuthenticationPreemptive(false);
            digestHandler = new PreemtiveDigestAuthHandler(runtime);
            cntx.setPreemtiveDigestAuthHandler(digestHandler);
          }
          digestHandler.processAfterRequest(method);
        } else {
          // handled by httpclient lib.
          cntx.setPreemtiveAuthentication(true);
        }
      }

    } catch (ConnectTimeoutException cte) {
      // On failure, result data is still recorded before the connection is released, since
      // setResultData reads the method's request entity. resp is null if the failure came before
      // or inside executeMethod.
      setResultData(runtime, resultHandler, cntx, method, resp);
      // Clear the last response so later session handling cannot pick up a response from an
      // earlier request.
      cntx.setLastResponse(null);

      // the response may not have been read to the end, so release the connection
      if (method != null) {
        method.releaseConnection();
      }

      // ConnectTimeoutException extends InterruptedIOException, so this catch must stay before the
      // next one or connect timeouts would fall into the read-timeout branch.
      // UnsupportedEncodingException is an IOException and must likewise precede the generic
      // catch.
      throw new TaskTimeoutException(cte.getMessage());

    } catch (InterruptedIOException iie) {
      // read timeouts is reported here
      setResultData(runtime, resultHandler, cntx, method, resp);
      cntx.setLastResponse(null);

      // the response may not have been read to the end, so release the connection
      if (method != null) {
        method.releaseConnection();
      }

      throw new TaskTimeoutException(iie.getMessage());

    } catch (UnsupportedEncodingException uee) {
      setResultData(runtime, resultHandler, cntx, method, resp);
      cntx.setLastResponse(null);

      // the response may not have been read to the end, so release the connection
      if (method != null) {
        method.releaseConnection();
      }

      throw new TaskTimeoutException("Unsupported encoding: " + uee.getMessage());

    } catch (Exception ex) {
      setResultData(runtime, resultHandler, cntx, method, resp);
      cntx.setLastResponse(null);

      // the response may not have been read to the end, so release the connection
      if (method != null) {
        method.releaseConnection();
      }

      throw new TaskExecuteException(ex);
    }

    // search for variables/cookies from result data
    searchResponseContent(runtime, cntx, resp);

    // byte counts
    if (resultHandler.shouldCountBytes()) {
      resultHandler.reportBytesRead(resp.getBytesRead());
      resultHandler.reportBytesWritten(resp.getBytesWritten());
    }

    // Default value
    resultHandler.reportNumTransactions(1L);

    // A response-code mismatch is only remembered here. Result data must still be set and the
    // connection released before the error is thrown.
    TaskExecuteException error = null;
    try {
      HttpUtil.validateResponseCode(resp, responseCode);
    } catch (TaskExecuteException ex) {
      error = ex;
    }

    // set result data
    setResultData(runtime, resultHandler, cntx, method, resp);

    // very important
    if (method != null) {
      method.releaseConnection();
    }

    if (error != null) {
      throw error;
    }
  }

  /**
   * Sets up SSL for https, executes the method, and builds the response, reading the body within
   * this call.
   */
  protected HttpResponse executeMethod(HttpClient client, HttpMethod method, HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler) throws IOException {
    HttpResponse resp = null;
    // SSL support for https
    String scheme = method.getURI().getScheme();
    // Any scheme starting with "https" triggers SSL setup. initBogusSSL does its work only once
    // per JVM.
    if (scheme != null && scheme.startsWith("https")) {
      initBogusSSL(runtime);
      cntx.initSSLProtocol(client, method);
    }

    // This is it!
    client.executeMethod(client.getHostConfiguration(), method);
    // end result of pipeline is httpresponse object

    resp = createResponse(cntx, runtime, method);

    return resp;
  }

  public static void initBogusSSL(TaskLog taskLog) {
    if (sslInitiated) {
      return;
    }

    try {
      SSLBogusTrustManager.initBogusSSL();
    } catch (Exception e) {
      taskLog.log(TaskLog.LOG_ERROR, "Could not initialize SSL support");
    }

    // Set even when initialisation failed, so a failure is logged once and never retried.
    sslInitiated = true;
  }

  /**
   * Set protocol specific result data according to configuration.
   */
  protected void setResultData(TaskRuntime runtime, TaskResultHandler resultHandler, HttpContext cntx, HttpMethod method, HttpResponse resp) {

    // set result data
    if (resp != null) {
      resultHandler.setByteData(resp.getData());
    } else {
      resultHandler.setByteData(null);
    }

    // Log POST data when debugging
    if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG) {
      if (method != null && method instanceof EntityEnclosingMethod && "POST".equals(method.getName())) {
        RequestEntity reqEntity = ((EntityEnclosingMethod) method).getRequestEntity();
        if (reqEntity != null) {
          try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            reqEntity.writeRequest(baos);
            // Only the first 1024 bytes are logged. For example, a 3000-byte body logs bytes
            // 0..1023 followed by the truncation marker. The bytes are turned into text with the
            // platform default charset.
            if (baos.size() < 1024) { // 1k
              runtime.log(TaskLog.LOG_DEBUG, "POST Data: {0}", baos.toString());
            } else {
              ByteArrayOutputStream truncatedBaos = new ByteArrayOutputStream();
              truncatedBaos.write(baos.toByteArray(), 0, 1024);
              String trunc = "\n...[truncated]";
              truncatedBaos.write(trunc.getBytes());
              runtime.log(TaskLog.LOG_DEBUG, "POST Data: {0}", truncatedBaos.toString());
            }
          } catch (IOException ignored) {
            runtime.log(TaskLog.LOG_DEBUG, "POST Data: [can't decode?]");
          }
        }
      }
    }

    // Custom data is null only when neither a request nor a response exists. Otherwise whichever
    // of them is present is stored.
    if (resp == null && method == null) {
      resultHandler.setCustomData(null);
      return;
    }

    HttpCustomData data = new HttpCustomData();
    if (method != null) {
      data.setRequestData(createRequest(runtime, method));
    }

    if (resp != null) {
      data.setResponseData(resp);
    }

    resultHandler.setCustomData(data);
  }

  /**
   * Create a HttpRequest from HttpMethod.
   */
  protected HttpRequest createRequest(TaskRuntime runtime, HttpMethod method) {
    String urlString = "";
    try {
      urlString = method.getURI().toString();

      // strip query string from url (if needed)
      int queryStart = urlString.indexOf('?');
      // Drops the query part, so "/a?x=1" is stored as "/a". For GET the query is stored
      // separately below.
      if (queryStart > 0) {
        urlString = urlString.substring(0, queryStart);
      }
    } catch (Exception ex) {
      runtime.log(TaskLog.LOG_ERROR, "Internal error: Malformed URL?");
    }

    HttpRequest req = new HttpRequest(method.getName(), urlString);

    // store query string for GET
    if ("GET".equals(method.getName())) {
      req.setQueryString(method.getQueryString());
    }

    // store post data for POST if any
    if ("POST".equals(method.getName())) {
      try {
        // Assumes a POST method is entity-enclosing. A failed cast lands in the catch below, and
        // no data is stored.
        RequestEntity reqEntity = ((EntityEnclosingMethod) method).getRequestEntity();
        if (reqEntity != null) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          reqEntity.writeRequest(baos);
          // Bodies up to 511 bytes are kept whole. Larger ones keep their first 512 bytes plus the
          // marker, so the stored data is 512 + 15 bytes.
          if (baos.size() < 512) {
            // just assume we can safely set the actual data
            req.setData(baos.toByteArray());
          } else {
            // if post data is huge, only include beginning
            ByteArrayOutputStream truncatedBaos = new ByteArrayOutputStream();
            truncatedBaos.write(baos.toByteArray(), 0, 512);
            String trunc = "\n...[truncated]";
            truncatedBaos.write(trunc.getBytes());
            req.setData(truncatedBaos.toByteArray());
          }
        }
      } catch (Exception ignored) {
        // Ignore silently, broken data can't be used anyway.
      }
    }

    // store request headers
    Header[] headers = method.getRequestHeaders();
    // Copies the request headers as they stand when this is called. After execution that includes
    // headers the library added.
    for (Header header : headers) {
      String name = header.getName();
      String value = header.getValue();
      req.addHeader(name, value);
    }

    return req;
  }

  /**
   * Create HttpResponse from HttpMethod.
   */
  protected HttpResponse createResponse(HttpContext cntx, TaskRuntime runtime, HttpMethod method) throws IOException {
    HttpResponse resp = new HttpResponse();

    resp.setResponseCode(method.getStatusCode(), method.getStatusText());

    // set url - sometimes used to get cookies for correct domain
    try {
      resp.setURLString(method.getURI().toString());
    } catch (Exception ex) {
      runtime.log(TaskLog.LOG_ERROR, "Warning: Ignoring internal error: Malformed URL?");
    }

    // get content and create HttpResponse object

    Header header = null;

    // determinate whether content should be saved
    boolean saveContent = false;

    String contentType = "";

    header = method.getResponseHeader("Content-Type");
    if (header != null) {
      contentType = header.getValue();
    }

    // A missing Content-Type header is passed on as "".
    saveContent = cntx.isSaveContentType(contentType);

    // save (and decode) content if wanted, otherwise just read it in a loop
    if (saveContent) {
      // read response
      header = method.getResponseHeader("Content-Encoding");
      if (header == null) {
        try {
          resp.setData(method.getResponseBodyAsStream());
        } catch (IOException ioe) {
          throw new IOException("IO Error trying to read (and save) HTTP response: " + ioe);
        }
      } else {
        try {
          // Only a saved body is decoded. The whole decoded body is held in memory.
          byte[] bytes = decodeContent(runtime, method.getResponseBodyAsStream(), header.getValue());
          resp.setData(bytes);
        } catch (IOException ioe) {
          throw new IOException("IO Error trying to decode (and save) HTTP response: " + ioe);
        }
      }
    } else {
      // A body that is not saved is still read to the end so it is fully taken off the connection
      // and counted.
      try {
        InputStream in = method.getResponseBodyAsStream();
        byte[] buffer = new byte[1024];
        while (in != null && in.read(buffer) != -1) {
          ;
        }
      } catch (IOException ioe) {
        throw new IOException("IO Error trying to read HTTP response: " + ioe);
      }
    }

    // byte counts are taken from the counting connection, if any
    CountingConnectionManager ccm = cntx.getCountingConnectionManager();
    // Counts are read after the body has been consumed so they include it. They stay unset when
    // byte counting is off.
    if (ccm != null) {
      CountingHttpConnection chc = ccm.getCountingConnection();
      resp.setBytesRead(chc.getInputStreamByteCount());
      resp.setBytesWritten(chc.getOutputStreamByteCount());
    }

    // store response headers
    Header[] headers = method.getResponseHeaders();
    for (Header responseHeader : headers) {
      String name = responseHeader.getName();
      String value = responseHeader.getValue();
      resp.addHeader(name, value);
    }

    return resp;
  }

  /**
   * Reads the whole stream into memory, decoding gzip/x-gzip, or deflate as a zlib stream. Names
   * match case-insensitively. A null or unknown encoding returns the bytes unchanged.
   */
  public static byte[] decodeContent(TaskLog taskLog, InputStream is, String encoding) throws IOException {
    InputStream inp;

    if (encoding == null) {
      taskLog.log(TaskLog.LOG_INFO, "Content-Encoding: undefined (?). Ignored.");
      inp = is;
    } else if ("gzip".equalsIgnoreCase(encoding) || "x-gzip".equalsIgnoreCase(encoding)) {
      taskLog.log(TaskLog.LOG_DEBUG, "Decoding content using: {0}", encoding);
      inp = new GZIPInputStream(is);
    } else if ("deflate".equalsIgnoreCase(encoding)) {
      // NOTE: So far, this works only for RFC1950 compliant zlib streams
      taskLog.log(TaskLog.LOG_DEBUG, "Decoding content using: {0}", encoding);
      inp = new InflaterInputStream(is);
    } else {
      taskLog.log(TaskLog.LOG_INFO, "Content-Encoding: {0} not supported. Ignored.", encoding);
      inp = is; // just pass it without decoding
    }

    ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);

    byte[] buf = new byte[1024];
    int len;

    while ((len = inp.read(buf)) > 0) {
      bout.write(buf, 0, len);
    }

    return bout.toByteArray();
  }

  private static InputStream getDeflateInputStream(TaskLog taskLog, InputStream is) throws IOException {
    // peek into the stream to check whether it contains a valid zlib stream
    byte[] peeked = new byte[6];

    PushbackInputStream pushback = new PushbackInputStream(is, peeked.length);

    int headerLength = pushback.read(peeked);
    if (headerLength == -1) {
      throw new IOException("Unable to read the response");
    }

    // buffer for decoding peeked header bytes
    byte[] dummy = new byte[1];

    // Let's try zlib decoding (RFC 1950)
    Inflater inf = new Inflater();
    try {
      int n;
      while ((n = inf.inflate(dummy)) == 0) {
        if (inf.finished()) {
          throw new IOException("Unable to read the response");
        }

        if (inf.needsDictionary()) {
          // this is a zlib stream after all
          break;
        }

        if (inf.needsInput()) {
          // give the decoder more input
          inf.setInput(peeked);
        }
      }
      if (n == -1) {
        throw new IOException("Unable to read the response");
      }

      // return a normal inflater decoding zlib content
      taskLog.log(TaskLog.LOG_INFO, "Assume RFC1950 zlib stream...");
      // push back the sneaked bytes
      pushback.unread(peeked, 0, headerLength);
      return new InflaterInputStream(pushback);
    } catch (DataFormatException e) {
      e.printStackTrace();
      // not zlib, probably some raw deflate content
      taskLog.log(TaskLog.LOG_INFO, "Not zlib, assume RFC1951 stream...");
      pushback.unread(peeked, 0, headerLength);
      return new InflaterInputStream(pushback,
          // tell the decoder that the content is RFC1951
          new Inflater(true));
    }
  }

  /**
   * Encode the request body according to the Content-Encoding request header,
   * if content-encoding is enabled.
   */
  protected void encodeContent(TaskRuntime runtime, HttpMethod method) {
    // this is probably disabled. just return with unmodified content
    if (!contentEncodingEnabled) {
      return;
    }

    // content-encoding needs a content body
    if (!(method instanceof EntityEnclosingMethod)) {
      return;
    }

    // check whether header is set
    Header header = method.getRequestHeader("Content-Encoding");
    if (header == null) {
      return;
    }

    EntityEnclosingMethod postMethod = (EntityEnclosingMethod) method;

    RequestEntity requestEntity = postMethod.getRequestEntity();
    if (requestEntity == null) {
      return; // no payload
    }

    runtime.log(TaskLog.LOG_DEBUG, "Encoding content using: {0}", header.getValue());
    byte[] encodedBytes;
    try {
      encodedBytes = encodeContent(runtime, requestEntity, header.getValue());
      // something odd, e.g. invalid encoding specified.
      if (encodedBytes == null) {
        return;
      }
    } catch (IOException ioe) {
      runtime.log(TaskLog.LOG_INFO, "Error encoding POST body: " + ioe);
      return;
    }

    // finally, assign the compressed data back
    postMethod.setRequestEntity(new ByteArrayRequestEntity(encodedBytes, requestEntity.getContentType()));
  }

  /**
   * Encode content.
   *
   * @return byte array or null, if this method does not want to modify the content
   * @throws IOException
   */
  private byte[] encodeContent(TaskRuntime runtime, RequestEntity requestEntity, String encoding) throws IOException {
    InputStream inp = null;

    if (requestEntity instanceof ByteArrayRequestEntity) {
      byte[] content = ((ByteArrayRequestEntity) requestEntity).getContent();
      inp = new ByteArrayInputStream(content);
    } else if (requestEntity instanceof InputStreamRequestEntity) {
      // Reading this stream consumes the original entity's content.
      inp = ((InputStreamRequestEntity) requestEntity).getContent();
    } else if (requestEntity instanceof StringRequestEntity) {
      byte[] content = null;
      String charset = ((StringRequestEntity) requestEntity).getCharset();
      String text = ((StringRequestEntity) requestEntity).getContent();
      if (charset != null) {
        content = text.getBytes(charset);
      } else {
        // With no charset, the platform default encoding is used.
        content = text.getBytes();
      }
      inp = new ByteArrayInputStream(content);
    }

    // currently, this request entity type is not supported
    if (inp == null) {
      return null;
    }

    // encode
    DeflaterOutputStream out = null;
    ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);

    if ("gzip".equalsIgnoreCase(encoding) || "x-gzip".equalsIgnoreCase(encoding)) {
      out = new GZIPOutputStream(bout);
    } else if ("deflate".equalsIgnoreCase(encoding)) {
      out = new DeflaterOutputStream(bout);
    } else { // unsupported encoding, return
      runtime.log(TaskLog.LOG_INFO, "Content-Encoding: {0} not supported. Ignored.", encoding);
      return null;
    }

    byte[] buf = new byte[1024];
    int len;

    while ((len = inp.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    // finish() writes the trailer, so the compressed output is complete before the bytes are
    // taken.
    out.finish();
    out.close();
    return bout.toByteArray();
  }

  /**
   * Get current HttpContext for this thread, creating it if not yet initiated.
   * <p/>
   * Note: the httpContext instance is per virtual user.
   *
   * @return HttpContext instance
   */
  protected HttpContext getHttpContext(TaskRuntime runtime, TaskResultHandler resultHandler) {
    // One context per runtime, created on first use. Whether it counts bytes is fixed by the first
    // call.
    HttpContext cntx = HttpContext.getHttpContext(runtime);
    if (cntx == null) {
      cntx = new HttpContext(resultHandler.shouldCountBytes());

      HttpContext.setHttpContext(runtime, cntx);
    }

    return cntx;
  }

  /**
   * Create HttpMethod instance of which request is eventually executed.
   */
  protected abstract HttpMethod createHttpMethod(String urlString, HttpContext cntx, TaskRuntime runtime, TaskResultHandler resultHandler) throws IOException;

  protected NameValuePair[] params2NameValuePairArray() {
    // A null or empty parameter list gives an empty array. Keys and values must be Strings or the
    // cast throws.
    if (params != null && params.size() > 0) {
      int max = params.size();
      NameValuePair nvPairs[] = new NameValuePair[max];
      for (int i = 0; i < max; i++) {
        String name = (String) params.keyAt(i);
        String value = (String) params.valueAt(i);
        nvPairs[i] = new NameValuePair(name, value);
      }

      return (nvPairs);
    } else {
      return (new NameValuePair[0]);
    }
  }

  protected NVPair[] params2NVArray() {
    return HttpUtil.kvVector2NVArray(params);
  }

  protected NVPair[] headers2NVArray(HttpContext cntx) {
    return HttpUtil.kvVector2NVArray(cntx.getReqHeaders());
  }

  protected String substituteParamsAndURL(TaskRuntime runtime, HttpContext cntx, String urlString) {
    return HttpUtil.substituteParamsAndURL(runtime, cntx, urlString, params);
  }

  protected void searchResponseContent(TaskRuntime runtime, HttpContext cntx, HttpResponse resp) {
    HttpUtil.searchSessionID(runtime, cntx, resp);
    HttpUtil.searchVariables(runtime, cntx, resp, extractVariables, false);
  }

  // method create methods
  public static GetMethod createGetMethod(String uri) {
    return new MyGetMethod(uri);
  }

  // subclass
  static class MyGetMethod extends GetMethod {
    MyGetMethod(String uri) {
      super(uri);
    }

    protected void addHostRequestHeader(HttpState state, HttpConnection conn) throws IOException {
      if (getRequestHeader("Host") != null) {
        // expressly set in request, no need to set again
      } else {
        HttpVersion ver = getParams().getVersion();
        if (ver.greaterEquals(HttpVersion.HTTP_1_1)) {
          super.addHostRequestHeader(state, conn);
        } // else: let the user set! (not default lib impl.)
      }
    }
  }

  protected PostMethod createPostMethod(String uri) {
    return new MyPostMethod(uri);
  }

  class MyPostMethod extends PostMethod {
    MyPostMethod(String uri) {
      super(uri);
    }

    protected void addHostRequestHeader(HttpState state, HttpConnection conn) throws IOException {
      if (getRequestHeader("Host") != null) {
        // expressly set in request, no need to set again
      } else {
        HttpVersion ver = getParams().getVersion();
        if (ver.greaterEquals(HttpVersion.HTTP_1_1)) {
          super.addHostRequestHeader(state, conn);
        } // else: let the user set! (not default lib impl.)
      }
    }
  }

  protected PutMethod createPutMethod(String uri) {
    return new MyPutMethod(uri);
  }

  class MyPutMethod extends PutMethod {
    MyPutMethod(String uri) {
      super(uri);
    }

    protected void addHostRequestHeader(HttpState state, HttpConnection conn) throws IOException {
      if (getRequestHeader("Host") != null) {
        // expressly set in request, no need to set again
      } else {
        HttpVersion ver = getParams().getVersion();
        if (ver.greaterEquals(HttpVersion.HTTP_1_1)) {
          super.addHostRequestHeader(state, conn);
        } // else: let the user set! (not default lib impl.)
      }
    }
  }

  protected DeleteMethod createDeleteMethod(String uri) {
    return new MyDeleteMethod(uri);
  }

  class MyDeleteMethod extends DeleteMethod {
    MyDeleteMethod(String uri) {
      super(uri);
    }

    protected void addHostRequestHeader(HttpState state, HttpConnection conn) throws IOException {
      if (getRequestHeader("Host") != null) {
        // expressly set in request, no need to set again
      } else {
        HttpVersion ver = getParams().getVersion();
        if (ver.greaterEquals(HttpVersion.HTTP_1_1)) {
          super.addHostRequestHeader(state, conn);
        } // else: let the user set! (not default lib impl.)
      }
    }
  }

  public void setRequestParameters(KeyValueVector params) {
    this.params = params;
  }

  public KeyValueVector getRequestParameters() {
    return params;
  }

  public void setExtractVariables(String extractVariables) {
    this.extractVariables = extractVariables;
  }

  public String getExtractVariables() {
    return extractVariables;
  }

  public void setResponseCode(String v) {
    responseCode = v;
  }

  public String getResponseCode() {
    return responseCode;
  }

  public void setURL(final String url) {
    this.URL = url;
  }

  public String getURL() {
    return this.URL;
  }

}
