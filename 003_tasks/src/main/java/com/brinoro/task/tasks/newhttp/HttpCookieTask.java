/*
 * Adds one cookie to the HttpClient state held by the runtime's shared HttpContext, so HTTP tasks
 * that later use the same context work with it. execute reports an empty result, fetches or
 * creates the context, defaults the path to "/", parses the optional expiry text, then stores the
 * cookie in the client's HttpState. All cookie fields are filled through the bean setters before
 * execute runs.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;

// ----------------------------------------------------------------------------
//	HttpCookieTask class   
// ----------------------------------------------------------------------------

public final class HttpCookieTask implements Task {
	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
			throws TaskExecuteException {
		// The result is marked empty before any other work, so this task reports no metrics of its
		// own.
		resultHandler.reportEmpty();

		HttpContext cntx = HttpContext.getHttpContext(runtime);
		// A missing context is created and stored in the runtime here, so the cookie lands in the
		// same client that later tasks get from getHttpContext; with no byte limit given,
		// bytesPerSec is -1.
		if (cntx == null) {
			// Set counter context in session
			cntx = new HttpContext(resultHandler.shouldCountBytes());
			HttpContext.setHttpContext(runtime, cntx);
		}

		// Default path to root when not specified
		if (cookiePath == null || cookiePath.length() == 0) {
			// The field itself is overwritten, so after the first run getCookiePath returns "/"
			// rather than the empty value that was set.
			cookiePath = "/";
		}

		Date date = null;

		// A null or empty expiry leaves date null, and a parse failure is only logged, so in both
		// cases the cookie is still added, just without an expiry date.
		if (cookieExpires != null && cookieExpires.length() > 0) {
			try {
				// The DateFormat is static and shared by every task instance, and DateFormat is
				// not thread-safe, hence the lock around parse.
				synchronized (dateFormat) {
					date = dateFormat.parse(cookieExpires);
				}
			} catch (ParseException pe) {
				runtime.log(TaskLog.LOG_ERROR, "Can't parse date: {0}", cookieExpires);
				// The expected pattern can only be shown when the default format is a
				// SimpleDateFormat; otherwise only the error line is logged.
				if (dateFormat instanceof SimpleDateFormat) {
					runtime.log(TaskLog.LOG_ERROR, "Use format: {0}",
							((SimpleDateFormat) dateFormat).toPattern());
				}
			}
		}

		HttpClient client = cntx.getHttpClient();
		Cookie cookie = new Cookie(cookieDomain, cookieName, cookieValue, cookiePath, date,
			cookieSecure);
		client.getState().addCookie(cookie);

	} // End exectute()

	// Cookie variables
	private String cookieName;

	private String cookieValue;

	private String cookieDomain;

	private String cookiePath;

	private String cookieExpires;

	private boolean cookieSecure;

	/**
	 * Default-style date format for the JVM's default locale, so the expiry text that parses
	 * differs between locales.
	 */
	private static DateFormat dateFormat = DateFormat.getDateInstance();

	// ----------------------------------------------------------------------------
	// Get/set properties
	// ----------------------------------------------------------------------------

	public void setCookieName(String name) {
		cookieName = name;
	}

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieValue(String cookieValue) {
		this.cookieValue = cookieValue;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
	}

	public String getCookieDomain() {
		return cookieDomain;
	}

	public void setCookiePath(String cookiePath) {
		this.cookiePath = cookiePath;
	}

	public String getCookiePath() {
		return cookiePath;
	}

	public void setCookieExpires(String cookieExpires) {
		this.cookieExpires = cookieExpires;
	}

	public String getCookieExpires() {
		return cookieExpires;
	}

	/**
	 * Unboxing means a null argument throws NullPointerException.
	 */
	public void setCookieSecure(Boolean cookieSecure) {
		this.cookieSecure = cookieSecure.booleanValue();
	}

	public Boolean getCookieSecure() {
		return Boolean.valueOf(cookieSecure);
	}
} // HttpCookieTask
