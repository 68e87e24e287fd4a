/*
 * Sets up or reconfigures the HttpContext that the runtime shares with later HTTP tasks: bandwidth
 * limit, URL rewriting, local address, proxy, authentication, user agent, saved content types, SSL
 * protocols and HTTP/1.0. An existing context is reset through reuse; otherwise a new one is
 * created and registered. Most settings are passed to the context on every run, empty or not.
 * Local address, proxy authentication and HTTP/1.0 are applied only when their conditions hold.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * HTTP Init Task. Used to set custom initial HTTP settings.
 */
public final class HttpInitTask implements Task {
  private String localHost;

  private String proxyHost;
  private int proxyPort;
  private String proxyUser;
  private String proxyPw;

  private String userAgent;

  private boolean useCaches;

  private String authUser;
  private String authPw;

  private boolean useURLRewriting;
  private String preIDPattern;
  private String contentTypes;

  private String enableSSLProtocols;
  private String enableSSLCipherSuites;

  private boolean http10;
  private int kbps;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
    resultHandler.reportEmpty();
    // Converts kilobits per second to bytes per second: 64 gives 64 * 1000 / 8 = 8000. Zero or a
    // negative value gives -1.
    int bandwithLimit = kbps > 0 ? (kbps * 1000) / 8 : -1;
    HttpContext cntx = HttpContext.getHttpContext(runtime);
    if (cntx == null) {
      cntx = new HttpContext(resultHandler.shouldCountBytes(), bandwithLimit);
      HttpContext.setHttpContext(runtime, cntx);
    } else {
      // The existing object is reset in place rather than replaced, so the same context stays
      // registered in the runtime.
      cntx.reuse(resultHandler.shouldCountBytes(), bandwithLimit);
    }
    // Applied on every run, so turning rewriting off here also turns it off for the shared
    // context.
    cntx.getSessionHandler().setURLRewriting(getUseURLRewriting(), getPreIDPattern());
    // The local address is only touched when a host is given; a name that does not resolve fails
    // the task.
    if (localHost != null && localHost.length() > 0) {
      try {
        InetAddress localAddr = InetAddress.getByName(localHost);
        cntx.setLocalAddress(localAddr);
      } catch (UnknownHostException ex) {
        throw new TaskExecuteException("Can't set local address: " + ex.getMessage());
      }
    }
    // Called even without a proxy host, so the context always receives this task's proxy values.
    cntx.setProxy(runtime, proxyHost, proxyPort);
    cntx.setServerAuthentication(authUser, authPw);
    // Proxy authentication needs both a host and a positive port. Example: host set, port 8080,
    // proxyUser empty, so authUser and authPw are reused for the proxy.
    if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
      // When setting proxy, proxy auth user/pw will always be connected to proxy
      if (proxyUser != null && proxyUser.length() > 0 && proxyPw != null && proxyPw.length() > 0) {
        cntx.setProxyAuthentication(proxyUser, proxyPw);
      } else {
        cntx.setProxyAuthentication(authUser, authPw);
      }
    }
    cntx.setUserAgent(userAgent);
    cntx.setSaveContentTypes(contentTypes);

    cntx.setSSLEnabledProtocolsAndSuites(runtime, enableSSLProtocols, enableSSLCipherSuites);

    // Only the true case makes a call; leaving http10 off makes no protocol call at all.
    if (http10) {
      cntx.setProtocolVersion10(runtime);
    }
  }

  public void setLocalHost(String host) {
    this.localHost = host;
  }

  public String getLocalHost() {
    return localHost;
  }

  public void setProxyHost(String host) {
    this.proxyHost = host;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyPort(Integer port) {
    proxyPort = port.intValue();
  }

  public Integer getProxyPort() {
    return Integer.valueOf(proxyPort);
  }

  public void setProxyAuthUser(String user) {
    this.proxyUser = user;
  }

  public String getProxyAuthUser() {
    return proxyUser;
  }

  public void setProxyAuthPw(String pw) {
    this.proxyPw = pw;
  }

  public String getProxyAuthPw() {
    return proxyPw;
  }

  public void setUserAgent(String agent) {
    this.userAgent = agent;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public Boolean getUseCaches() {
    return Boolean.valueOf(useCaches);
  }

  public void setUseCaches(Boolean v) {
    this.useCaches = v.booleanValue();
  }

  public void setAuthUser(String user) {
    this.authUser = user;
  }

  public String getAuthUser() {
    return authUser;
  }

  public void setAuthPw(String pw) {
    this.authPw = pw;
  }

  public String getAuthPw() {
    return authPw;
  }

  public Boolean getUseURLRewriting() {
    return Boolean.valueOf(useURLRewriting);
  }

  public void setUseURLRewriting(Boolean v) {
    this.useURLRewriting = v.booleanValue();
  }

  public void setPreIDPattern(String pattern) {
    this.preIDPattern = pattern;
  }

  public String getPreIDPattern() {
    return preIDPattern;
  }

  public void setContentTypes(String contentTypes) {
    this.contentTypes = contentTypes;
  }

  public String getContentTypes() {
    return contentTypes;
  }

  public void setEnableSSLProtocols(String enableSSLProtocols) {
    this.enableSSLProtocols = enableSSLProtocols;
  }

  public String getEnableSSLProtocols() {
    return enableSSLProtocols;
  }

  public String getEnableSSLCipherSuites() {
    return enableSSLCipherSuites;
  }

  public void setEnableSSLCipherSuites(String enableSSLCipherSuites) {
    this.enableSSLCipherSuites = enableSSLCipherSuites;
  }

  public Boolean isHttp10() {
    return Boolean.valueOf(http10);
  }

  public void setHttp10(Boolean http10) {
    this.http10 = http10.booleanValue();
  }

  public Integer getKbps() {
    return Integer.valueOf(kbps);
  }

  public void setKbps(Integer kbps) {
    this.kbps = kbps.intValue();
  }
}
