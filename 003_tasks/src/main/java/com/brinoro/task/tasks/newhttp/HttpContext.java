package com.brinoro.task.tasks.newhttp;

import com.ideit.net.http.HttpResponse;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.newhttp.auth.PreemtiveDigestAuthHandler;
import com.brinoro.task.tasks.newhttp.auth.BrinoRoDigestScheme;
import com.brinoro.task.tasks.newhttp.ssl.SSLProtocolHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;

// ----------------------------------------------------------------------------
//	HttpContext Class
//  Keeps track of current context during a HTTP webrecording that may span
//  multiple request.
// ----------------------------------------------------------------------------

public class HttpContext implements Cleanable {
	/**
	 * Stored under the runtime attribute "HTTP_CONTEXT", so every HTTP task run by the same
	 * runtime shares one client, cookie state and header set.
	 */
	public static void setHttpContext(TaskRuntime runtime, HttpContext cntx) {
		runtime.setAttribute("HTTP_CONTEXT", cntx);
	}

	public static HttpContext getHttpContext(TaskRuntime runtime) {
		return (HttpContext) runtime.getAttribute("HTTP_CONTEXT");
	}

	/**
	 * A rate of -1 means no throttling; a plain client is used unless byte counting is on.
	 */
	public HttpContext(boolean countBytes) {
		this(countBytes, -1);
	}

	// Start session with default values
	public HttpContext(boolean countBytes, int bytesPerSec) {
		this.countBytes = countBytes;
		this.bytesPerSec = bytesPerSec;

		client = createHttpClient();
		sessionHandler = new HttpSessionHandler();
		variableHandler = new URLVariableHandler();

		// Web document types that is to be retained by default
		saveContentTypes = new ArrayList<>(1);
		saveContentTypes.add("text");
	}

	/**
	 * Resets per-session state so a context can be handed to a new session. The connection manager
	 * is swapped only when the counting or rate settings change, so open connections survive an
	 * unchanged setup.
	 */
	public void reuse(boolean countBytes, int bytesPerSec) {
		if (countBytes != this.countBytes || bytesPerSec != this.bytesPerSec) {
			this.countBytes = countBytes;
			this.bytesPerSec = bytesPerSec;

			if (countBytes || bytesPerSec > 0) {
				client.setHttpConnectionManager(new CountingConnectionManager(bytesPerSec));
			} else {
				client.setHttpConnectionManager(new SimpleHttpConnectionManager());
			}
		}

		// Handlers, content types, headers, digest handler and client state are always reset, even
		// when the connection manager is kept.
		sessionHandler = new HttpSessionHandler();
		variableHandler = new URLVariableHandler();

		saveContentTypes = new ArrayList<>(1);
		saveContentTypes.add("text");

		// Clean request headers
		reqHeaders = new KeyValueVector();

		// Clean preemtive authentication
		preemtiveDigestAuthHandler = null;

		// Clean any state
		client.setState(new HttpState());
	}

	@Override
	public void cleanUp(TaskLog log) {
		// Close any old connections
		if (client != null && client.getHttpConnectionManager() != null) {
			// An idle timeout of 0 closes every idle connection the manager holds.
			client.getHttpConnectionManager().closeIdleConnections(0);
		}
	}

	public PreemtiveDigestAuthHandler getPreemtiveDigestAuthHandler() {
		return preemtiveDigestAuthHandler;
	}

	public void setPreemtiveDigestAuthHandler(
			PreemtiveDigestAuthHandler preeemtiveDigestAuthHandler) {
		this.preemtiveDigestAuthHandler = preeemtiveDigestAuthHandler;
	}

	/**
	 * Must agree with getCountingConnectionManager: a counting manager is installed exactly when
	 * countBytes is set or bytesPerSec > 0.
	 */
	public HttpClient createHttpClient() {
		HttpClient httpClient;
		if (countBytes || bytesPerSec > 0) {
			httpClient = new HttpClient(new CountingConnectionManager(bytesPerSec));
		} else {
			httpClient = new HttpClient();
		}

		HttpClientParams params = httpClient.getParams();
		// Use the lenient "compatibility" cookie policy
		params.setCookiePolicy("compatibility");

		// Send all cookies in a single "Cookie:" request header
		params.setParameter("http.protocol.single-cookie-header", true);

		return httpClient;
	}

	public HttpSessionHandler getSessionHandler() {
		return sessionHandler;
	}

	public URLVariableHandler getVariableHandler() {
		return variableHandler;
	}

	public HttpClient getHttpClient() {
		return client;
	}

	/**
	 * Returns null when neither counting nor throttling is on. The cast relies on the manager set
	 * by createHttpClient or reuse under the same condition.
	 */
	public CountingConnectionManager getCountingConnectionManager() {
		if (!countBytes && bytesPerSec <= 0) {
			return null;
		}

		// Must be CountingConnectionManger in this case
		return (CountingConnectionManager) client.getHttpConnectionManager();
	}

	public void setLocalAddress(InetAddress localAddress) {
		client.getHostConfiguration().setLocalAddress(localAddress);
	}

	// ----------------------------------------------------------------------------
	// setProxy(TaskRuntime runtime, String host, int port)
	// ----------------------------------------------------------------------------
	public void setProxy(TaskRuntime runtime, String proxyHost, int proxyPort) {
		// An empty host or a port of 0 or less leaves any earlier proxy setting untouched.
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
			runtime.log(TaskLog.LOG_INFO, "Set proxy: {0}", proxyHost + ":" + proxyPort);
			client.getHostConfiguration().setProxy(proxyHost, proxyPort);
		}
	}

	// ----------------------------------------------------------------------------
	// setServerAuthentication(String username, String password)
	// ----------------------------------------------------------------------------
	public void setServerAuthentication(String authUser, String authPw) {
		// Credentials are only set if both user and password are given
		Credentials creds = getCredentials(authUser, authPw);
		if (creds != null) {
			// AuthScope.ANY offers these credentials to every host and realm the client contacts.
			client.getState().setCredentials(AuthScope.ANY, creds);
		}
	}

	// ----------------------------------------------------------------------------
	// setProxyAuthentication(String, String)
	// ----------------------------------------------------------------------------
	public void setProxyAuthentication(String authUser, String authPw) {
		Credentials creds = getCredentials(authUser, authPw);
		if (creds != null) {
			// Stored as proxy credentials, kept apart from the server credentials in the same
			// HttpState.
			client.getState().setProxyCredentials(AuthScope.ANY, creds);
		}
	}

	// ----------------------------------------------------------------------------
	// setPreemtiveAuthentication
	// ----------------------------------------------------------------------------
	public void setPreemtiveAuthentication(boolean on) {
		HttpClientParams params = client.getParams();
		params.setAuthenticationPreemptive(on);
	}

	// ----------------------------------------------------------------------------
	// setSSLEnabledProtocolsAndSuites()
	// ----------------------------------------------------------------------------
	public void setSSLEnabledProtocolsAndSuites(TaskRuntime runtime, String protocols,
			String suites) {

		// Note that the string is optinonal (e.g., if default protocol&suites is desired
		// we just leave the string empty)
		if ((protocols == null || protocols.length() == 0)
				&& (suites == null || suites.length() == 0)) {
			// No sslProtocolHandler will be instatiated
			return;
		}

		// The handler is created lazily and shared with setSSLCLientCertificate, so protocol and
		// certificate settings build up on one instance whichever call comes first.
		if (sslProtocolHandler == null) {
			sslProtocolHandler = new SSLProtocolHandler(runtime);
		}
		sslProtocolHandler.setEnabledProtocols(protocols);
		sslProtocolHandler.setEnabledCipherSuites(suites);
	}

	// ----------------------------------------------------------------------------
	// setSSLCLientCertificate
	// ----------------------------------------------------------------------------
	public void setSSLCLientCertificate(TaskRuntime runtime, String keyStorePath,
			String keyStorePw) {
		// The handler is always created here, even when the protocol and suite strings were both
		// empty.
		if (sslProtocolHandler == null) {
			sslProtocolHandler = new SSLProtocolHandler(runtime);
		}
		sslProtocolHandler.setCertificateInfo(keyStorePath, keyStorePw);
	}

	// ----------------------------------------------------------------------------
	// initSSLProtocol
	// ----------------------------------------------------------------------------
	public void initSSLProtocol(HttpClient client, HttpMethod method) throws IOException {
		// Any failure from the handler is rethrown as an IOException carrying only its message, so
		// callers only need to handle I/O errors.
		if (sslProtocolHandler != null) {
			// Without a sslProtocolHandler the default protocols/ciphers are used

			try {
				sslProtocolHandler.initSSLProtocol(client, method);
			} catch (Exception ex) {
				throw new IOException("Can't init SSL: " + ex.getMessage());
			}
		}
	}

	// ----------------------------------------------------------------------------
	// addRequestHeaders(HttpMethod method)
	// ----------------------------------------------------------------------------
	public void addRequestHeaders(HttpMethod method) {
		if (reqHeaders == null || reqHeaders.size() <= 0) {
			return;
		}

		int max = reqHeaders.size();
		for (int i = 0; i < max; i++) {
			String name = (String) reqHeaders.keyAt(i);
			String value = (String) reqHeaders.valueAt(i);

			// Expect-continue is enabled only when the header is explicitly "Expect:
			// 100-continue". The header itself is still set on the method.
			if ("Expect".equalsIgnoreCase(name) && "100-continue".equalsIgnoreCase(value)) {
				// Enable the expect-continue handshake when explicitly requested
				method.getParams().setParameter("http.protocol.expect-continue",
						Boolean.TRUE);

			}
			// setRequestHeader replaces any header of the same name already on the method, so a
			// later entry with a repeated name wins.
			method.setRequestHeader(name, value);
		}
	}

	// ----------------------------------------------------------------------------
	// getCredentials
	// ----------------------------------------------------------------------------
	private Credentials getCredentials(String authUser, String authPw) {
		// if username or pw is not set, don't force credentials
		if (authUser == null || authPw == null || authUser.length() == 0
				|| authPw.length() == 0) {
			return null;
		}

		String domain = "";
		String user = authUser;
		String localHostName = "";

		// NTLM authentication usually needs a host and doamin set before user
		// and password 		
		int slash = authUser.indexOf('\\');
		// slash > 0 requires a non-empty domain; a leading backslash leaves the whole string as
		// the user name.
		if (slash > 0) {

			// A doubled backslash is not a domain separator, collapse it
			int slash2 = authUser.indexOf('\\', slash + 1);
			// Example: "a\\b" becomes user "a\b" with no domain. Only the first backslash of the
			// pair is removed.
			if (slash2 == slash + 1) {
				user = authUser.substring(0, slash) + authUser.substring(slash + 1);

			} else {
				// Example: "DOM\bob" gives domain "DOM" and user "bob". The local host name is
				// looked up only in this case, with "unknown" used if the lookup fails.
				domain = authUser.substring(0, slash);
				user = authUser.substring(slash + 1);
				try {
					localHostName = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException uhe) {
					localHostName = "unknown";
				}
			}
		}

		// Format "domain\\user" or "user"
		return new NTCredentials(user, authPw, localHostName, domain);
	}

	// ----------------------------------------------------------------------------
	// setUserAgent
	//	Sets the User-Agent HTTP header that should be used for this session
	// ----------------------------------------------------------------------------
	public void setUserAgent(String userAgent) {
		setRequestHeader("User-Agent", userAgent);
	}

	// ----------------------------------------------------------------------------
	//	setSaveContentTypes(String)
	//	Comma separated list used to determine if content of a response should be 
	//	retained or not. Defaults to "text" if no list is specifed.
	// ----------------------------------------------------------------------------
	public void setSaveContentTypes(String contentTypes) {
		// An empty or all-comma list leaves no types, so afterwards only responses with a missing
		// or blank type are kept.
		saveContentTypes.clear();

		// Convert comma separated list into array
		StringTokenizer st = new StringTokenizer(contentTypes, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.length() > 0) {
				saveContentTypes.add(token);
			}
		}
	}

	// ----------------------------------------------------------------------------
	//	isSaveContentType(String)
	//	Checks if the specified type matches one of the specified comma separated types
	//	that should be stored.
	//	Match is done by examing if the beginning of the content-type matches any string
	//	in the list.
	// ----------------------------------------------------------------------------
	protected boolean isSaveContentType(String type) {
		// A missing or blank content type is always treated as worth saving.
		if (type == null || type.trim().equals("")) {
			return true;
		}

		for (String saveType : saveContentTypes) {
			// The match is a case-sensitive prefix, so "text" matches "text/html; charset=UTF-8".
			if (type.startsWith(saveType)) {
				return true;
			}
		}

		return false;
	}

	// ----------------------------------------------------------------------------
	// Request headers for HTTP/HTTPS
	// ----------------------------------------------------------------------------
	public void setRequestHeader(String key, String value) {
		// Appends to reqHeaders; how repeated keys are handled is left to KeyValueVector.
		reqHeaders.addKeyValue(key, value);
	}

	public String getRequestHeader(String key) {
		int indx = reqHeaders.indexOfKey(key);
		if (indx == -1) {
			return null;
		}
		return (String) reqHeaders.valueAt(indx);
	}

	public void removeRequestHeader(String key) {
		reqHeaders.removeKey(key);
	}

	public KeyValueVector getReqHeaders() {
		return reqHeaders;
	}

	// ----------------------------------------------------------------------------
	// Last Response
	// ----------------------------------------------------------------------------
	public HttpResponse getLastResponse() {
		return lastResponse;
	}

	protected void setLastResponse(HttpResponse resp) {
		lastResponse = resp;
	}

	protected void setProtocolVersion10(TaskRuntime runtime) {
		// HttpClient default is 1.1 however can be set to 1.0
		client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
		runtime.log(TaskLog.LOG_INFO, "Set HTTP Protocolversion: {0}", HttpVersion.HTTP_1_0);
	}

	// ----------------------------------------------------------------------------

	private boolean countBytes;

	private int bytesPerSec;

	private HttpClient client;

	private HttpSessionHandler sessionHandler;

	private URLVariableHandler variableHandler;

	/**
	 * Initialised here as well as in reuse, so addRequestHeaders and setRequestHeader work on a
	 * newly created context.
	 */
	private KeyValueVector reqHeaders = new KeyValueVector(); // Vector with httpClient request headers

	private HttpResponse lastResponse; // Last HTTP response

	private PreemtiveDigestAuthHandler preemtiveDigestAuthHandler;

	private SSLProtocolHandler sslProtocolHandler;

	private List<String> saveContentTypes;

	// BrinoRo default setting and prefix for log
	static {
		// The static block runs once per class loader, before any client is created, so the
		// logging and Digest scheme choices apply to every HttpClient in the JVM.
		System.setProperty("org.apache.commons.logging.Log",
				"org.apache.commons.logging.impl.SimpleLog");

		// Debug logging is enabled with the system property "brinoro.httpdebug"
		boolean httpDbg = Boolean.getBoolean("brinoro.httpdebug");
		if (httpDbg) {
			System.setProperty("org.apache.commons.logging.simplelog.defaultlog", "debug");
		} else {
			System.setProperty("org.apache.commons.logging.simplelog.defaultlog", "fatal");
		}

		// Always use the BrinoRo Digest scheme
		AuthPolicy.unregisterAuthScheme("Digest");
		AuthPolicy.registerAuthScheme("Digest", BrinoRoDigestScheme.class);
	}

}
