/*
 * Checks a finished HTTP response against expectations and extracts values from it, throwing
 * TaskExecuteException when a check fails or a required value is missing. Status codes go through
 * isValidResponseCode, the body through validateResponseString and each header through
 * validateResponseHeader, and every failure message is built in throwException. The public
 * searchVariable narrows to a header or the body, and the private overloads then cut a value out
 * between a prefix and a suffix, either by plain text or by compiled patterns, before it is stored
 * with runtime.setVariable. Every method is static and the class has no fields, so state lives
 * only in the runtime, the HttpContext handlers and the arguments.
 */
package com.brinoro.task.tasks.newhttp;

import com.ideit.net.http.Headertable;
import com.ideit.net.http.HttpResponse;
import com.ideit.net.http.NVPair;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpUtil.java
 * <p/>
 * Class for validating HTTP responses.
 */
public class HttpUtil {

    /**
     * Creates an array of NVPair from a KeyValueVector
     *
     * @param kvVector KeyValueVector
     * @return NVPair
     */
    public static NVPair[] kvVector2NVArray(final KeyValueVector kvVector) {
        // A null or empty vector gives null rather than an empty array, so callers must accept
        // null.
        if (kvVector != null && kvVector.size() > 0) {

            final int max = kvVector.size();
            final NVPair[] nvPairs = new NVPair[max];
            for (int i = 0; i < max; i++) {
                // Keys and values are cast to String, so any entry of another type throws
                // ClassCastException here.
                final String name = (String) kvVector.keyAt(i);
                final String value = (String) kvVector.valueAt(i);
                nvPairs[i] = new NVPair(name, value);
            }
            return nvPairs;
        } else {
            return null;
        }
    }

    /**
     * Validates HTTP response code from a HTTP response
     *
     * @param resp             HttpResponse
     * @param expectedRespCode String
     * @throws TaskExecuteException
     */
    public static void validateResponseCode(HttpResponse resp, String expectedRespCode) throws TaskExecuteException {
        // The response object is not passed on, so throwException builds the failure message
        // without the URL line.
        validateResponseCode(null, resp.getResponseCode(), expectedRespCode);
    }

    /**
     * Check if HTTP server responde code is ok
     *
     * @param resp             HttpResponse, may be null.
     * @param respCode         int response code
     * @param expectedRespCode Expected response code.
     * @throws TaskExecuteException
     */
    public static void validateResponseCode(HttpResponse resp, int respCode, String expectedRespCode) throws
            TaskExecuteException {
        // The expected rule decides only which message is used; validity itself comes from
        // isValidResponseCode.
        final boolean valid = isValidResponseCode(respCode, expectedRespCode);
        if (!valid) {
            // Under the default rule the message shows only the code received, because there is no
            // expected list to print.
            if (expectedRespCode == null || expectedRespCode.equals("") || expectedRespCode
                    .equals("-1")) {
                // default setting.
                throwException("HTTP response: " + respCode, resp);
            } else {
                // Example: with expected "200,302" and code 404, the message reads "Got response
                // code: 404 ( expected: 200,302 )".
                throwException(
                        "Got response code: " + respCode + " ( expected: " + expectedRespCode + " )",
                        resp);
            }
        }
    }

    /**
     * Check if HTTP server responde code is ok
     *
     * @param respCode         int response code
     * @param expectedRespCode Expected response code.
     * @return boolean true if response code is ok.
     */
    public static boolean isValidResponseCode(int respCode, String expectedRespCode) {
        // A null, empty or "-1" rule means any code below 400 passes: 302 passes and 404 fails.
        if (expectedRespCode == null || expectedRespCode.equals("") || expectedRespCode.equals("-1")) {
            if (respCode >= 400) {
                return false;
            }
        } else {
            // The code becomes a string so that it can be compared exactly with each listed token.
            String respCodeS = "" + respCode;

            // Tokens are matched exactly after trimming: "200, 302" accepts 302 because " 302"
            // trims to "302", while "2xx" or "0200" match nothing.
            final StringTokenizer st = new StringTokenizer(expectedRespCode, ",");
            while (st.hasMoreTokens()) {
                String code = st.nextToken().trim();
                if (code.equals(respCodeS)) {
                    return true;
                }
            }
            // A listed rule with no matching token fails, even for a code below 400: expected
            // "200" rejects 201.
            return false;
        }
        return true;
    }

    /**
     * Validates response content. Throws an exception if the verify string
     * is not found or if the error string is found in the content.
     *
     * @param runtime        TaskRuntime
     * @param contentBuffer  Response content.
     * @param verifyString   String that must be found in the response.
     * @param errorString    String that indicates failure if found in the response.
     * @param verifyStringRE Pattern
     * @param errorStringRE  Pattern
     * @throws TaskExecuteException
     */
    public static void validateContent(TaskRuntime runtime, final StringBuffer contentBuffer,
                                       String verifyString, String errorString,
                                       Pattern verifyStringRE, Pattern errorStringRE) throws
            TaskExecuteException {

        // The verify check runs first and each check is skipped when its string is null or empty;
        // a missing verify string throws before the error string is searched.
        if (verifyString != null && verifyString.length() > 0) {
            runtime.log(TaskLog.LOG_DEBUG,
                    "Searching for verify string: ''{0}'' in response body...",
                    verifyString);
            // When verifyStringRE is non-null it is used in place of the plain verify string.
            if (!validateResponseString(contentBuffer, verifyString, verifyStringRE)) {
                runtime.log(TaskLog.LOG_DEBUG, "  Not found.");
                throw new TaskExecuteException(
                        "Expected string: " + verifyString + " not found in response");
            } else {
                runtime.log(TaskLog.LOG_DEBUG, "  Found.");
            }
        }

        if (errorString != null && errorString.length() > 0) {
            runtime.log(TaskLog.LOG_DEBUG,
                    "Searching for error string ''{0}'' in response body...",
                    errorString);
            // The sense is reversed here: a match means failure and no match means success.
            if (validateResponseString(contentBuffer, errorString, errorStringRE)) {
                runtime.log(TaskLog.LOG_DEBUG, "  Found.");
                throw new TaskExecuteException(
                        "HTTP Request failed: String: " + errorString + " found in response");
            } else {
                runtime.log(TaskLog.LOG_DEBUG, "  Not found.");
            }
        }

    }

    /**
     * Helper method to get one specific response string.
     */
    public static boolean validateResponseString(StringBuffer contentBuffer, String verifyString,
                                                 Pattern verifyStringRE) {
        // Null or empty content gives false, so a verify check fails and an error check passes.
        if (contentBuffer != null && contentBuffer.length() > 0) {
            String content = contentBuffer.toString();

            if (verifyStringRE != null) {
                Matcher matcher = verifyStringRE.matcher(content);
                // find(0) resets the matcher and accepts a match anywhere in the content, not only
                // one spanning all of it.
                return matcher.find(0);
            } else {
                // Without a pattern the search is a case-sensitive substring test.
                if (content.indexOf(verifyString) >= 0) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Validates the response headers. If an expected header value is not
     * found, an exception is thrown.
     *
     * @param runtime     TaskRuntime
     * @param headerTable Response headers.
     * @param headers     Expected headers.
     * @param useRegExp   true if regular expression should be used for header matching.
     * @param headersRE   Expected headers with compiled regular expressions as values.
     * @throws TaskExecuteException
     */
    public static void validateResponseHeaders(TaskRuntime runtime,
                                               Headertable headerTable, KeyValueVector headers,
                                               boolean useRegExp, KeyValueVector headersRE) throws
            TaskExecuteException {

        // The plain headers vector gates both branches, but in regular-expression mode headersRE
        // is iterated instead, so it must be non-null whenever useRegExp is true and headers is
        // non-empty.
        if (headers != null && headers.size() > 0) {
            if (useRegExp) {

                final int max = headersRE.size();
                for (int i = 0; i < max; i++) {
                    String name = (String) headersRE.keyAt(i);
                    Object value = headersRE.valueAt(i);
                    // For a Pattern, toString gives its source expression, so the log and error
                    // text show the expression as written.
                    String valueStr = value.toString();
                    // This is needed for beautiful log.
                    Object [] debugArgs = {name, valueStr};
                    runtime.log(TaskLog.LOG_DEBUG, "Verifying header {0}, looking for ''{1}''...",
                            debugArgs);
                    // The first header that fails throws at once, and the remaining headers are
                    // not checked.
                    if (!validateResponseHeader(headerTable, name, value, useRegExp)) {
                        runtime.log(TaskLog.LOG_DEBUG, "  Not found.");
                        // A null response is passed, so this message never carries the URL line.
                        throwException("HTTP Request failed: Response header: " + name +
                                " does not contain expected value: '" + valueStr + "'", null);
                    } else {
                        runtime.log(TaskLog.LOG_DEBUG, "  Found.");
                    }
                }
            } else {  // No regular expressions used.
                final int max = headers.size();
                for (int i = 0; i < max; i++) {
                    String name = (String) headers.keyAt(i);
                    String value = (String) headers.valueAt(i);
                    // This is needed for beautiful log.
                    Object [] debugArgs = {name, value};
                    runtime.log(TaskLog.LOG_DEBUG, "Verifying header {0}, looking for ''{1}''...",
                            debugArgs);
                    // Passing useRegExp as false makes validateResponseHeader take its
                    // string-comparison branch for this value.
                    if (!validateResponseHeader(headerTable, name, value, useRegExp)) {
                        runtime.log(TaskLog.LOG_DEBUG, "  Not found.");
                        throwException("HTTP Request failed: Response header: " + name +
                                " does not contain expected value: '" + value + "'", null);
                    } else {
                        runtime.log(TaskLog.LOG_DEBUG, "  Found.");
                    }
                }
            }
        }
    }

    /**
     * Validate one response header value.
     */
    public static boolean validateResponseHeader(Headertable headers, String headerName,
                                                 Object expectedHeaderValue, boolean useRegExp) {

        // A null name or expected value gives false, which makes the caller report the header as
        // missing.
        if ((headerName != null) && (expectedHeaderValue != null)) {

            // Every value of a repeated header is checked, and one match among them is enough.
            String[] values = headers.getHeaderValues(headerName);
            if (values == null) {
                return false;
            }
            //
            // check all headers with the same field name
            //
            for (String value : values) {
                // The pattern branch is taken only when useRegExp is set and the value really is a
                // Pattern; otherwise the value is cast to String.
                if (useRegExp && (expectedHeaderValue instanceof Pattern)) {
                    Pattern regExp = (Pattern) expectedHeaderValue;
                    Matcher matcher = regExp.matcher(value);
                    // The expression may match anywhere inside the header value.
                    if (matcher.find(0)) {
                        return true;
                    }
                } else {
                    String expectedHeaderStr = (String) expectedHeaderValue;
                    // Whole-value comparison ignoring case: "text/html" matches "TEXT/HTML" but
                    // not "text/html; charset=UTF-8".
                    if (expectedHeaderStr.equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always throws and never returns normally; the URL line is added only when both the response
     * and its URL string are non-null.
     */
    private static void throwException(String msg, HttpResponse resp) throws
            TaskExecuteException {
        StringBuffer msgBuf = new StringBuffer();
        String urlString = resp != null ? resp.getURLString() : null;

        if (urlString != null) {
            msgBuf.append("HTTP Request to: ");

            msgBuf.append(urlString);
            msgBuf.append(" failed.\n");
        }
        msgBuf.append(msg);
        throw new TaskExecuteException(msgBuf.toString());
    }

    public static void searchSessionID(TaskRuntime runtime, HttpContext cntx, HttpResponse resp) {
        // Only a non-empty body is searched, and resp must be non-null or this line throws
        // NullPointerException.
        if (resp.getData() != null && resp.getData().length > 0) {
            HttpSessionHandler sessionHandler = cntx.getSessionHandler();
            // The session handler's own setting decides whether any search is done for this
            // response.
            boolean doSearchForSessionId = sessionHandler.seachForSessionId();
            if (!doSearchForSessionId) {
                return;
            }
            String bufferString = resp.getContent();
            String sessionId = sessionHandler.searchSessionId(runtime, bufferString);
            // Only a session id that was found leads to a URL-rewrite handler being created.
            if (sessionId != null) {
                sessionHandler.createURLRewriteHandler(runtime, sessionId);
            }
        }
    }

    public static void searchVariables(TaskRuntime runtime, HttpContext cntx,
                                       HttpResponse resp, String extractVariables, boolean freeTextSearch) {
        // setVariables loads the extraction spec into the context's handler before anything is
        // searched; if nothing is defined, the method returns without reading the response.
        URLVariableHandler variableHandler = cntx.getVariableHandler();
        variableHandler.setVariables(extractVariables);
        boolean doSearchForVariables = variableHandler.isVariablesDefined();
        if (!doSearchForVariables) {
            return;
        }

        // search the content first
        if (resp.getData() != null && resp.getData().length > 0) {
            String bufferString = resp.getContent();
            variableHandler.searchForVariables(runtime, bufferString, freeTextSearch,
                    "Searching for variables in content...");
        }

        // This is checked again after the body search, so the headers are searched only while the
        // handler still reports variables defined.
        if (variableHandler.isVariablesDefined()) {
            runtime.log(TaskLog.LOG_DEBUG, "Searching for variables in headers...");
            List variables = variableHandler.getVariablesDefined();
            int max = variables.size();

            // iterate backwards, so that it might be possible to delete one element
            // from this list while iterating
            for (int i = max - 1; i >= 0; i--) {
                HtmlVariable var = (HtmlVariable) variables.get(i);
                String varKey = var.getName();
                String varName = var.getHtmlName();

                // The header is looked up by the variable's HTML name, but the value is stored
                // under its plain name.
                String[] values = resp.getHeaderValues(varName);
                String value = null;
                if (values != null && values.length > 0) {
                    StringBuffer buf = new StringBuffer();
                    // Repeated header values are joined without a separator, so values "a" and "b"
                    // give "ab".
                    for (String v : values) {
                        buf.append(v);
                    }

                    value = buf.toString();
                    // The joined value is URL-decoded, turning "%20" and "+" into spaces, before
                    // it is stored.
                    value = URLDecoder.decode(value);
                    runtime.setVariable(varKey, value);

                    // remove the found variable from the defined variables, so that
                    // later matches with the same name don't overwrite it
                    variables.remove(i);
                }

                // The placeholder exists only for the log line and is never stored as a variable.
                if (value == null) {
                    value = "(not found)";
                }
                // This is needed for beautiful log.
                String [] debugArgs = {varKey, value};

                runtime.log(TaskLog.LOG_DEBUG, " variable: ''{0}''  value: ''{1}''", debugArgs);
            }
        }
    }

    /**
     * Will search for a variable value and if found, store it in variabel table
     *
     * @param headers        Headertable
     * @param variableName   String
     * @param headerName     String
     * @param prefixString   String
     * @param suffixString   String
     * @param useRegExp      boolean
     * @param prefixRE       Pattern
     * @param suffixRE       Pattern
     */
    public static void searchVariable(TaskRuntime runtime, HttpContext cntx,
                                      StringBuffer data, Headertable headers,
                                      String variableName, String headerName,
                                      String prefixString, String suffixString, boolean useRegExp,
                                      Pattern prefixRE, Pattern suffixRE) throws
            TaskExecuteException {
        // A variable name is required before any search is attempted.
        if (variableName == null || variableName.length() == 0) {
            throw new TaskExecuteException("No variable name specified.");
        }

        String value = null;
        // get variable from body if a header is not set.
        if (headerName == null || headerName.length() <= 0) {
            // Search in content
            if (data != null && data.length() > 0) {
                runtime.log(TaskLog.LOG_INFO,
                        "Searching for variable: ''{0}'' in response body...",
                        variableName);
                // Values taken from the body are not URL-decoded, while values taken from a header
                // are.
                value = searchVariable(data.toString(), prefixString, suffixString, useRegExp,
                        prefixRE, suffixRE);
            }
        }
        // The body is searched only when no header name is given, and the header only when one is
        // given, so at most one source is tried.
        if (value == null && headerName != null && headerName.length() > 0) {
            value = searchVariable(runtime, headers, variableName, headerName, prefixString, suffixString,
                    useRegExp, prefixRE, suffixRE);

        }
        if (value != null) {
            runtime.log(TaskLog.LOG_INFO, "  Found value: ''{0}'' ", value);
            runtime.setVariable(variableName, value);
        } else {
            runtime.log(TaskLog.LOG_INFO, "  Variable not found.");
            // Not finding the value is a failure, which includes an empty body when no header name
            // is set.
            throw new TaskExecuteException("Variable not found");
        }
    }

    /**
     * Returns the first value of the named header that yields a match, URL-decoded, or null when
     * the header is missing or nothing matches.
     */
    public static String searchVariable(TaskRuntime runtime, Headertable headers, String variableName,
                                        String headerName, String prefixString, String suffixString, boolean useRegExp,
                                        Pattern prefixRE, Pattern suffixRE) throws TaskExecuteException {
        String value;
        // An empty header name gives null without logging anything.
        if (headerName != null && headerName.length() > 0) {
            String[] values = headers.getHeaderValues(headerName);
            if (values == null || values.length == 0) {
                runtime.log(TaskLog.LOG_INFO, "Header ''{0}'' not found.", headerName);
                return null;
            }

            String [] debugArgs = {variableName, headerName};
            runtime.log(TaskLog.LOG_INFO, "Searching for variable: ''{0}'' in header ''{1}''...",
                    debugArgs);
            for (String val : values) {
                value = searchVariable(val, prefixString, suffixString, useRegExp,
                        prefixRE, suffixRE);
                if (value != null) {
                    value = URLDecoder.decode(value);
                    return value;
                }
            }
        }
        return null;
    }

    private static String searchVariable(String content, String prefixString,
                                         String suffixString, boolean useRegExp,
                                         Pattern prefixRE, Pattern suffixRE) {
        // The flag selects which pair of prefix and suffix is used; the other pair is ignored.
        if (useRegExp) {
            return regExpSearchVariable(content, prefixRE, suffixRE);
        } else {
            return simpleSearchVariable(content, prefixString, suffixString);
        }
    }

    /**
     * Both patterns must be non-null. Example: content "id=42;x" with prefix "id=" and suffix ";"
     * gives prefix end 3 and suffix start 5, so the result is "42".
     */
    private static String regExpSearchVariable(String content, Pattern prefixRE,
                                               Pattern suffixRE) {
        Matcher prefixMatcher = prefixRE.matcher(content);
        if (prefixMatcher.find(0)) {
            //
            // found  prefix, now search for suffix
            //
            Matcher suffixMatcher = suffixRE.matcher(content);
            // find(int) starts the suffix search at the prefix end, so a suffix match before the
            // prefix is ignored.
            if (suffixMatcher.find(prefixMatcher.end())) {
                return content.substring(prefixMatcher.end(),
                        suffixMatcher.start());
            }
        }
        return null;
    }

    private static String simpleSearchVariable(String content,
                                               String prefixString,
                                               String suffixString) {
        // With no prefix the index stays 0, so the value starts at the beginning of the content.
        int index = 0;
        if (prefixString != null && prefixString.length() > 0) {
            index = content.indexOf(prefixString);
        }
        if (index >= 0) {

            // Start is the first character after the prefix, or 0 when there is no prefix.
            int start = index + (prefixString != null ? prefixString.length() : 0);
            int end;
            if (suffixString != null && suffixString.length() > 0) {
                // The suffix is searched from start, so an occurrence before the prefix is never
                // used.
                end = content.indexOf(suffixString, start);
            } else {
                // Without a suffix the value runs to the next newline, or to the end of the
                // content: "token=abc\nnext" with prefix "token=" gives start 6, end 9 and "abc".
                end = content.indexOf('\n', start);
                if (end < 0) {
                    end = content.length();
                }
            }
            // A missing suffix gives -1 and so null; an end of 0, as with no prefix and a leading
            // newline, also gives null rather than "".
            if (end > 0) {
                return content.substring(start, end);
            }
        }
        return null;
    }

    public static String substituteParamsAndURL(TaskRuntime runtime,
                                                HttpContext cntx,
                                                String urlString,
                                                KeyValueVector params) {
        String fullUrlString = urlString;
        // check whether any variables are defined
        Iterator it = runtime.listVariableNames();
        // The iterator is used only to test whether the runtime holds any variables at all.
        boolean isVariablesDefined = it.hasNext();
        if (isVariablesDefined) {
            URLVariableHandler variableHandler = cntx.getVariableHandler();
            // Variable substitution in the URL and params runs only when at least one variable
            // exists.
            fullUrlString = variableHandler.substituteUrl(runtime, fullUrlString);
            if (params != null) {
                variableHandler.substituteParams(runtime, params);
            }
        }
        //
        // URL REWRITE Handling
        //
        HttpSessionHandler sessionHandler = cntx.getSessionHandler();
        // URL rewriting through the session handler always runs, even when no variables exist, and
        // params may be null here.
        fullUrlString = sessionHandler.substituteUrlAndParams(runtime, fullUrlString, params);
        return fullUrlString;
    }
}
