/*
 * Downloads the inline resources of an HTML page that an earlier task left in the result handler,
 * optionally using several threads. execute has a PageGetter parse the stored page into a shared
 * queue of unique resource URLs, starts helper runnables on the runtime's thread pool, and drains
 * the queue on the calling thread too. Each helper gets its own cloned HttpClient sharing the main
 * client's state and params. Resources that are themselves HTML pages are parsed in turn, adding
 * more URLs. When all work is done or a thread records an error, totals are reported and any
 * recorded failure is rethrown.
 */
package com.brinoro.task.tasks.newhttp;

import com.ideit.web.HTMLParser;
import com.ideit.web.ParseResult;
import com.ideit.web.TypedUrl;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.api.TaskTimeoutException;
import com.brinoro.task.api.TimeoutCapable;
import com.brinoro.task.result.HttpCustomData;
import com.brinoro.task.runtime.SystemTaskRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public final class GetHTMLPageTask implements Task, TimeoutCapable {
	/**
	 * Comma-separated list of acceptable status codes, checked per response by
	 * HttpUtil.isValidResponseCode; the bean info describes an empty value as accepting all codes
	 * below 400.
	 */
	private String responseCode;

	/**
	 * Thread count including the calling thread; execute never starts more helpers than there are
	 * queued resources.
	 */
	private int numThreads;

	/**
	 * When true, a non-timeout download failure stops that thread and fails the task; when false
	 * it is only logged at debug level.
	 */
	private boolean failOnParts;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
			throws TaskExecuteException {
		// Get the HTML page from the previous task result
		Object customData = resultHandler.getCustomData();
		// The previous task must have left HttpCustomData; its request URL is handed to the parser
		// with the page text.
		if (customData == null || !(customData instanceof HttpCustomData))
			throw new TaskExecuteException("no HTML page available");
		HttpCustomData httpCustomData = (HttpCustomData) customData;
		URL pageUrl;
		try {
			pageUrl = new URL(httpCustomData.getRequestUrlString());
		} catch (MalformedURLException e) {
			// A bad URL here means the stored result is inconsistent, so it is raised unchecked
			// rather than as a task failure.
			throw new RuntimeException("internal error: "
					+ "previous HTTP content malformed URL", e);
		}
		StringBuffer htmlBuf = resultHandler.getStringData();
		if (htmlBuf == null || htmlBuf.length() == 0)
			throw new TaskExecuteException("no HTML page available");

		// Create a HTML page parser and parse the current html page
		HttpContext httpContext = HttpContext.getHttpContext(runtime);
		PageGetter pageGetter = new PageGetter(httpContext, responseCode,
				failOnParts, runtime);
		try {
			pageGetter.parseHTML(pageUrl, htmlBuf.toString());
		} catch (IOException e) {
			throw new TaskExecuteException(e);
		}
		// With no resources, no client timeouts are set, no threads start and no byte or
		// transaction counts are reported.
		if (pageGetter.remaining == 0) {
			runtime.log("no resources");
			return;
		}
		HttpClient mainHttpClient = httpContext.getHttpClient();
		HttpClientParams params = mainHttpClient.getParams();
		HttpConnectionManagerParams connParams = mainHttpClient
				.getHttpConnectionManager().getParams();
		// The execute timeout becomes both the socket and the connect timeout; zero or negative
		// means 0, no timeout. Helpers pick these up through the params copied below.
		int timeout = resultHandler.getExecuteTimeout();
		if (timeout > 0) {
			params.setSoTimeout(timeout);
			connParams.setConnectionTimeout(timeout);
		} else {
			params.setSoTimeout(0);
			connParams.setConnectionTimeout(0);
		}

		// Kick off threads to get resources
		int additionalThreads = Math.min(numThreads, pageGetter.remaining) - 1;
		for (int i = 0; i < additionalThreads; i++) {
			// Each helper has its own client and connection manager but the same state object
			// (cookies, credentials) and params objects as the main client.
			HttpClient clonedHttpClient = httpContext.createHttpClient();
			clonedHttpClient.setState(mainHttpClient.getState());
			clonedHttpClient.setParams(mainHttpClient.getParams());
			clonedHttpClient.getHttpConnectionManager().setParams(connParams);
			((SystemTaskRuntime) runtime).getThreadPool().execute(
					new HelperThread(i + 1, clonedHttpClient, pageGetter));
		}

		// Run the main thread
		pageGetter.executeGets(mainHttpClient, 0);

		// Wait for all threads to finish
		pageGetter.waitForAllGetsOrError();
		// Byte counts only accumulate when the client uses a CountingConnectionManager; otherwise
		// they stay zero.
		resultHandler.reportBytesRead(pageGetter.bytesRead);
		resultHandler.reportBytesWritten(pageGetter.bytesWritten);
		resultHandler.reportNumTransactions(pageGetter.transactions);
		if (pageGetter.pendingException != null)
			throw pageGetter.pendingException;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Boxed for the bean property type; the setter unboxes, so passing null throws
	 * NullPointerException.
	 */
	public Integer getNumThreads() {
		return numThreads;
	}

	public void setNumThreads(Integer numThreads) {
		this.numThreads = numThreads;
	}

	public Boolean getFailOnParts() {
		return failOnParts;
	}

	public void setFailOnParts(Boolean failOnParts) {
		this.failOnParts = failOnParts;
	}

	/**
	 * Work shared by every fetching thread: the URL queue, the set of URLs already seen, the
	 * outstanding count and the tallies.
	 */
	private static final class PageGetter {
		private HttpContext httpContext;

		private final LinkedList<TypedUrl> turls;

		/**
		 * Every URL string ever queued; a false return from add skips duplicates, including URLs
		 * found again on later pages.
		 */
		private Set<String> cache;

		String responseCode;

		private boolean failOnParts;

		private TaskLog taskLog;

		private HTMLParser htmlParser;

		/**
		 * Queued plus in-flight downloads. A fetched page's URLs are added before its own
		 * decrement, so zero means no fetch can add more work.
		 */
		int remaining;

		long bytesRead;

		long bytesWritten;

		int transactions;

		/**
		 * Set by a thread that stops on error; waitForAllGetsOrError returns once it is non-null.
		 */
		TaskExecuteException pendingException;

		PageGetter(HttpContext httpContext, String responseCode,
				boolean failOnParts, TaskLog taskLog) {
			this.httpContext = httpContext;
			this.responseCode = responseCode;
			this.failOnParts = failOnParts;
			this.taskLog = taskLog;
			htmlParser = new HTMLParser();
			turls = new LinkedList<TypedUrl>();
			cache = new HashSet<String>();
			remaining = 0;
			bytesRead = 0;
			bytesWritten = 0;
			pendingException = null;
		}

		/**
		 * Parse errors are logged only at debug level; then each new URL of type 2 or 3 is queued
		 * and counted.
		 */
		private void parseHTML(URL url, String html) throws IOException {
			ParseResult prseResult = htmlParser.parse(url, new StringReader(
					html));
			if (taskLog.getLogLevel() <= TaskLog.LOG_DEBUG
					&& prseResult.getErrors().size() > 0) {
				String err;
				for (Iterator<String> i = prseResult.getErrors().iterator(); i
						.hasNext();) {
					err = i.next();
					taskLog.log(TaskLog.LOG_DEBUG, "HTML parse error: " + err);
				}
			}
			// Queue and remaining change together under one lock, so no thread sees queued work
			// that is not yet counted.
			synchronized (turls) {
				int numResources = 0;
				TypedUrl turl;
				for (Iterator<TypedUrl> i = prseResult.getUrls().iterator(); i.hasNext();) {
					turl = i.next();
					// only URL types 2 and 3 are downloaded
					if ((turl.getType() == 2)
							|| (turl.getType() == 3)) {
						String urlStr = turl.getUrl().toString();
						// Example: a page referencing the same image twice queues it once and
						// counts one resource.
						if (cache.add(urlStr)) {
							turls.add(turl);
							numResources++;
						}
					}
				}
				remaining += numResources;
				taskLog.log(TaskLog.LOG_DEBUG, "parsed {0}: found {1} resources",
						new Object[] { url, Integer.valueOf(numResources) });
			}
		}

		/**
		 * Loops until remaining reaches zero or this thread stops on an error. An empty queue with
		 * remaining above zero means another thread is mid-download and may add URLs, so the loop
		 * keeps polling instead of exiting.
		 */
		void executeGets(HttpClient httpClient, int threadId) {
			boolean done = false;
			while (!done) {
				TypedUrl turl = null;
				synchronized (turls) {
					if (!turls.isEmpty())
						turl = turls.removeFirst();
				}
				if (turl != null) {
					GetMethod getMethod = createGetMethod(turl, httpContext);
					try {
						executeOneGet(turl, getMethod, httpClient, threadId);
						synchronized (turls) {
							transactions++;
						}
					} catch (IOException e) {
						StringBuilder sb = new StringBuilder();
						sb.append("thread ").append(threadId).append(
								" failed to download ");
						sb.append(turl.getUrl()).append(": ").append(
								e.getMessage());
						String msg = sb.toString();
						// Timeouts always stop this thread and become a TaskTimeoutException,
						// whatever failOnParts says.
						if (e instanceof ConnectTimeoutException
								|| e instanceof InterruptedIOException) {
							done = true;
							taskLog.log(TaskLog.LOG_ERROR, msg);
							pendingException = new TaskTimeoutException(msg);
						} else if (failOnParts) {
							done = true;
							taskLog.log(TaskLog.LOG_ERROR, msg);
							pendingException = new TaskExecuteException(msg);
						} else if (taskLog.getLogLevel() <= TaskLog.LOG_DEBUG) {
							taskLog.log(TaskLog.LOG_DEBUG, msg);
						}
					} finally {
						// Runs even on failure so the connection is released and remaining still
						// drops; without the decrement the waiter would never see zero.
						getMethod.releaseConnection();
						synchronized (turls) {
							remaining--;
						}
					}
				}
				synchronized (turls) {
					done = done || remaining == 0;
				}
			}
			// Wakes the waiter each time a thread leaves its loop, whether by zero remaining or by
			// error.
			synchronized (this) {
				notifyAll();
			}
		}

		/**
		 * Runs on the calling thread after its own executeGets; interrupts are ignored and the
		 * wait repeats.
		 */
		synchronized void waitForAllGetsOrError() {
			while (remaining > 0 && pendingException == null) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * A 200 text/html response is decoded and parsed for more resources; any other body is
		 * read to the end and discarded.
		 */
		private void executeOneGet(TypedUrl turl, GetMethod method,
				HttpClient httpClient, int threadId) throws IOException {
			String scheme = method.getURI().getScheme();
			if (scheme != null && scheme.startsWith("https")) {
				// Initialize SSL if not already
				HttpTask.initBogusSSL(taskLog);
				httpContext.initSSLProtocol(httpClient, method);
			}
			int statusCode = httpClient.executeMethod(method);
			if (statusCode != -1 && taskLog.getLogLevel() <= TaskLog.LOG_DEBUG) {
				taskLog.log(TaskLog.LOG_DEBUG, "thread {0} downloaded {1} [{2}]",
						new Object[] { Integer.valueOf(threadId),
								turl.getUrl(), Integer.valueOf(statusCode) });
			}
			String contentType = "";
			Header header = method.getResponseHeader("Content-Type");
			if (header != null)
				contentType = header.getValue();
			String htmlString;
			if (statusCode == HttpStatus.SC_OK
					&& contentType.startsWith("text/html")) {
				header = method.getResponseHeader("Content-Encoding");
				if (header == null) {
					htmlString = method.getResponseBodyAsString();
				} else {
					byte[] bytes = HttpTask.decodeContent(taskLog, method
							.getResponseBodyAsStream(), header.getValue());
					htmlString = decodeString(bytes, contentType);
				}
				parseHTML(turl.getUrl(), htmlString);
			} else {
				// Always read response
				try {
					InputStream in = method.getResponseBodyAsStream();
					byte[] buffer = new byte[1024];
					while (in.read(buffer) != -1)
						;
				} catch (Exception e) {
				}
			}
			// Each thread adds its connection's counts to the shared totals, so the update holds
			// the PageGetter monitor.
			HttpConnectionManager hcm = httpClient.getHttpConnectionManager();
			if (hcm instanceof CountingConnectionManager) {
				CountingHttpConnection chc = ((CountingConnectionManager) hcm)
						.getCountingConnection();
				synchronized (this) {
					bytesRead += chc.getInputStreamByteCount();
					bytesWritten += chc.getOutputStreamByteCount();
				}
			}
			// The body is already consumed and counted, so an unexpected code still adds bytes,
			// then fails like any other download error.
			if (!HttpUtil.isValidResponseCode(statusCode, responseCode))
				throw new IOException("unexpected response code: " + statusCode);
		}

		/**
		 * Follows redirects and adds the context's common request headers to every resource
		 * request.
		 */
		private static GetMethod createGetMethod(TypedUrl url,
				HttpContext httpContext) {
			GetMethod getMethod = HttpTask.createGetMethod(url.getUrl()
					.toString());
			getMethod.setFollowRedirects(true);
			httpContext.addRequestHeaders(getMethod);
			return getMethod;
		}

		/**
		 * Uses the charset from Content-Type; an unsupported one falls back to ISO-8859-1, which
		 * every Java platform supports, hence the internal error.
		 */
		private static String decodeString(byte[] bytes, String contentType) {
			String charset = HttpCustomData.parseCharacterEncoding(contentType);
			String s;
			try {
				s = new String(bytes, charset);
			} catch (UnsupportedEncodingException e1) {
				try {
					s = new String(bytes, "ISO-8859-1");
				} catch (UnsupportedEncodingException e2) {
					throw new RuntimeException("internal error: " + e2, e2);
				}
			}
			return s;
		}
	}

	/**
	 * Runnable for the thread pool; its id, 1 upward with 0 for the calling thread, appears only
	 * in log messages.
	 */
	private static final class HelperThread implements Runnable {
		private int threadId;

		private HttpClient httpClient;

		private PageGetter pageGetter;

		HelperThread(int threadId, HttpClient httpClient, PageGetter pageGetter) {
			this.threadId = threadId;
			this.httpClient = httpClient;
			this.pageGetter = pageGetter;
		}

		public void run() {
			pageGetter.executeGets(httpClient, threadId);
		}
	}

}
