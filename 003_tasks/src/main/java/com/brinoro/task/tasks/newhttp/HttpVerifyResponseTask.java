package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.result.HttpCustomData;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * HttpVerifyResponseTask.java
 * <p/>
 * Utility task to verify the most recent HTTP response.
 * It's assumed that the previous task was a http task (get, post, etc), which
 * put its result into the result handler.
 */
public final class HttpVerifyResponseTask
        implements Task {

    /**
     * "" selects the default rule: any code below 400 is accepted.
     */
    private String responseCode = "";
    private String verifyString;
    private String errorString;
    private KeyValueVector headers;
    private boolean useRegExp;

    // Compiled Regular expressions.
    private Pattern verifyStringRE;
    private Pattern errorStringRE;
    private KeyValueVector headersRE;

    /**
     * The main execution method, which gets called for each task execute..
     *
     * @param runtime       TaskRuntime
     * @param resultHandler TaskResultHandler
     * @throws TaskExecuteException
     */
    public void execute(final TaskRuntime runtime,
                        final TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // get current HTTP result
        Object data = resultHandler.getCustomData();
        // Needs a previous HTTP task to have left HttpCustomData in the result handler; anything
        // else fails the task.
        if (data == null || !(data instanceof HttpCustomData)) {
            throw new TaskExecuteException("No current HTTP result known.");
        }
        HttpCustomData httpData = (HttpCustomData) data;
        validate(runtime, resultHandler, httpData);
    }

    /**
     * Validates response code, content and headers of the current HTTP result.
     *
     * @param runtime
     * @param resultHandler
     * @param httpData
     * @throws TaskExecuteException
     */
    protected void validate(final TaskRuntime runtime,
                            final TaskResultHandler resultHandler,
                            final HttpCustomData httpData) throws
            TaskExecuteException {
        String expectedRespCode = getResponseCode();
        // The response code is checked first, so a bad code fails before content or headers are
        // looked at.
        HttpUtil.validateResponseCode(null, httpData.getResponseCode(), expectedRespCode);

        // Compile regular expressions.
        if (useRegExp) {
            // Patterns are compiled again on every execute, so changes to the strings take effect
            // on the next run.
            compileRE();
        }

        // Search for any matching strings in the content.
        // If no content exist exception is thrown and there's no
        // need to check headers here.
        if ((verifyString != null && verifyString.length() > 0)
                || (errorString != null && errorString.length() > 0)) {
            // Content is fetched only when a verify or error string is set; an empty body is then
            // a failure itself.
            StringBuffer contentBuffer = resultHandler.getStringData();
            if (contentBuffer == null || contentBuffer.length() <= 0) {
                throw new TaskExecuteException("No content read in HTTP response.");
            }

            HttpUtil.validateContent(runtime, contentBuffer, verifyString,
                    errorString, verifyStringRE, errorStringRE);
        }

        //
        // Get response headers and check if they contain expected value
        //
        HttpUtil.validateResponseHeaders(runtime, httpData.getResponseHeaders(), headers,
                useRegExp, headersRE);
    }

    /**
     * Compile regular expressions. Throws exception if any is invalid.
     */
    private void compileRE() throws TaskExecuteException {
        try {
            if (verifyString != null && verifyString.length() > 0) {
                // MULTILINE lets ^ and $ match at each line of the response, not just the whole
                // body.
                verifyStringRE = Pattern.compile(verifyString,
                        Pattern.MULTILINE);
            }

            if (errorString != null && errorString.length() > 0) {
                errorStringRE = Pattern.compile(errorString,
                        Pattern.MULTILINE);
            }

            if (headers != null && headers.size() > 0) {
                final int max = headers.size();
                // headersRE is rebuilt with the same keys and order as headers, which
                // validateResponseHeaders depends on in regex mode.
                headersRE = new KeyValueVector(max);
                for (int i = 0; i < max; i++) {
                    String name = (String) headers.keyAt(i);
                    String value = (String) headers.valueAt(i);
                    Pattern regExp = Pattern
                            .compile(value, Pattern.MULTILINE);
                    headersRE.addKeyValue(name, regExp);
                }
            }
        }
        catch (final PatternSyntaxException ex) {
            // An invalid expression fails the task with the parser message instead of surfacing a
            // PatternSyntaxException.
            throw new TaskExecuteException("Can't init regexp. " +
                    ex.getMessage());
        }
    }

    // ======================================================================
    // === API of this task
    // ======================================================================

    /**
     * Set the response code rule string.
     * Default is "".
     *
     * @param v the new response code to validate.
     */
    public void setResponseCode(final String v) {
        this.responseCode = v;
    }

    /**
     * Get the response code rule string.
     *
     * @return the valid response code.
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Set the verification string to be searched for in the response.
     *
     * @param s verification string.
     */
    public void setVerifyString(final String s) {
        this.verifyString = s;
    }

    /**
     * Get the verification String that should be found in response.
     *
     * @return String
     */
    public String getVerifyString() {
        return verifyString;
    }

    /**
     * Set the string, which indicates failure if found in response.
     *
     * @param s Sets the error string.
     */
    public void setErrorString(final String s) {
        this.errorString = s;
    }

    /**
     * Gets the error string.
     *
     * @return String
     */
    public String getErrorString() {
        return errorString;
    }

    /**
     * Set the headers key/value pairs to search for in
     * the response.
     *
     * @param headers Set the headers key/value pairs to search for in
     *                response.
     */
    public void setHeaders(final KeyValueVector headers) {
        this.headers = headers;
    }

    /**
     * Get the headers key/value pairs.
     *
     * @return KeyValueVector
     */
    public KeyValueVector getHeaders() {
        return headers;
    }

    /**
     * Set to true if regular expressions should be used.
     *
     * @param useRE Enable / disable regular expressions.
     */
    public void setUseRegExp(final Boolean useRE) {
        // A null Boolean throws NullPointerException here.
        this.useRegExp = useRE.booleanValue();
    }

    /**
     * Get flag indicating if regular expressions should be used.
     *
     * @return true if regular expressions are used.
     */
    public Boolean getUseRegExp() {
        // Wrapped as Boolean so the bean property type matches the setter.
        return Boolean.valueOf(useRegExp);
    }

}
