package com.brinoro.task.tasks.newhttp;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;

/**
 * Connection manager that hands out one counting connection (bandwidth limited when a rate is
 * given), so the bytes read and written for each request can be taken from it.
 */
public class CountingConnectionManager extends SimpleHttpConnectionManager {

  private final int bytesPerSec;

  /**
   * @param bytesPerSec bandwidth limit in bytes per second, 0 or less for no limit
   */
  public CountingConnectionManager(int bytesPerSec) {
    this.bytesPerSec = bytesPerSec;
  }

  /**
   * The counts start from zero for each request: a new connection opens with new streams and a
   * reused one is reset here.
   */
  public HttpConnection getConnectionWithTimeout(HostConfiguration hostConfiguration, long timeout) {
    // Created before super runs, so the superclass reuses this counting connection instead of
    // making a plain one.
    if (httpConnection == null) {
      httpConnection = bytesPerSec > 0
          ? new BandwidthLimitHttpConnection(hostConfiguration, bytesPerSec)
          : new CountingHttpConnection(hostConfiguration);
      httpConnection.setHttpConnectionManager(this);
      httpConnection.getParams().setDefaults(getParams());
    }
    // A reused open connection keeps its streams, so its counts are reset; a closed one starts at
    // zero when it opens.
    HttpConnection conn = super.getConnectionWithTimeout(hostConfiguration, timeout);
    if (conn.isOpen()) {
      ((CountingHttpConnection) conn).resetCount();
    }
    return conn;
  }

  /**
   * The connection of the last request, null before the first one.
   */
  public CountingHttpConnection getCountingConnection() {
    return (CountingHttpConnection) httpConnection;
  }
}
