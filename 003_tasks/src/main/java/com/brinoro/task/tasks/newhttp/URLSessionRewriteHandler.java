/*
 * Replaces the value after a fixed session marker in URLs, and sets the matching request parameter
 * to a fixed session value. The parameter key is the marker without a trailing '=', e.g. "sid="
 * gives "sid".
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

public class URLSessionRewriteHandler {
    private String sessionIdPattern;
    private String sessionIdKey;

    private String sessionId;
    /**
     * Shared finder; each replacement resets its text and cursor first.
     */
    URLRewriteFinder rewriteFinder;

    public URLSessionRewriteHandler(String sessionIdPattern, String sessionId) {
        this.sessionIdPattern = sessionIdPattern;
        this.sessionId        = sessionId;
        this.sessionIdKey     = sessionIdPattern;

        if (sessionIdPattern.endsWith("=")) {
            sessionIdKey = sessionIdPattern.substring(0, sessionIdPattern.length()-1);
        }

        rewriteFinder = new URLRewriteFinder();
    }

    public String getSubstitutedURL(String url) {
        return replaceSessionID(url);
    }

    /**
     * Sets the first parameter whose key equals the session key and stops there; if no key
     * matches, the key and value are appended.
     */
    public void substituteParams(TaskRuntime runtime, KeyValueVector params) {
        boolean sessionIdhandled = false;
        int max = params.size();
        for (int i=0; i<max; i++) {
            String key = (String)params.keyAt(i);
            if (isSessionIdParam(key)) {
                params.setValueAt(sessionId, i);
                runtime.log(TaskLog.LOG_DEBUG, "Substituted session param");
                sessionIdhandled = true;
                break;
            }
        }

        if (!sessionIdhandled) {
            params.addKeyValue(sessionIdKey, sessionId);
        }
    }

    private String replaceSessionID(String body) {
        rewriteFinder.setSearchParams(body, sessionIdPattern);
        return rewriteFinder.replaceSessionID(sessionId);
    }

    private boolean isSessionIdParam(String key) {
        return sessionIdKey.equals(key);
    }
}
