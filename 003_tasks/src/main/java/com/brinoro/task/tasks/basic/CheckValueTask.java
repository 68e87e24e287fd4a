package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Checks a value against an expected value, or searches the previous task's string data for an
 * expected or a failing string. Empty settings skip their check.
 */
public final class CheckValueTask implements Task {

    private String  value;
    private String  expected;

    private String  expectedString;
    private String  failedString;
    private boolean useRegExp;

    /**
     * Checks if value equals expected value. If expected or failed string
     * is set, checks the string (regexp) against previous string data.
     * Throws TaskExecuteExcpetion if check fails.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {

        // An empty or null expected value turns off the equality check, so an empty value can
        // never be asserted.
        if (((expected != null) && (expected.length() > 0))) {
            if (!expected.equals(value)) {
                String msg = "Check failed: value='" + value + "', expected='" + expected + "'";
                
                // Force the message to be written to Message Log
                runtime.log(TaskLog.LOG_ERROR, msg);      
                throw new TaskExecuteException(msg);
            }
            runtime.log(TaskLog.LOG_DEBUG, "Check succeeded: value={0}, expected={1}", new Object[] {value, expected});
        }

        // The data check runs only when at least one of the two search strings is non-empty.
        if (((expectedString != null) && (expectedString.length() > 0)) || ((failedString != null) && (failedString.length() > 0))) {
            verifyPreviousData(runtime, resultHandler);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        value = v;
    }

    public String getExpected() {
        return expected;
    }

    public void setExpected(String v) {
        expected = v;
    }

    public void setExpectedString(String s) {
        expectedString = s;
    }

    public String getExpectedString() {
        return expectedString;
    }

    public void setFailedString(String s) {
        failedString = s;
    }

    public String getFailedString() {
        return failedString;
    }

    public void setUseRegExp(Boolean useRE) {
        // A null argument throws NullPointerException here.
        useRegExp = useRE.booleanValue();
    }

    public Boolean getUseRegExp() {
        return Boolean.valueOf(useRegExp);
    }

    /**
     * Verify previous string data with specified expected and failed strings.
     * @param runtime current task runtime
     * @param resultHandler result handler (for previous string data)
     * @throws TaskExecuteException if test failed
     */
    private void verifyPreviousData(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {

        // regexp
        Pattern verifyStringRE = null;
        Pattern errorStringRE = null;

        // Patterns are compiled only when regexp mode is on. Otherwise they stay null and
        // verifyString falls back to a plain substring search.
        if (useRegExp) {
            try {
                if ((expectedString != null) && (expectedString.length() > 0)) {
                    // MULTILINE lets ^ and $ match at each line of the data, not only at its ends.
                    verifyStringRE = Pattern.compile(expectedString, Pattern.MULTILINE);
                }
                if ((failedString != null) && (failedString.length() > 0)) {
                    errorStringRE = Pattern.compile(failedString, Pattern.MULTILINE);
                }
            } catch (PatternSyntaxException ex) {
                // A bad pattern fails the task instead of being treated as a literal string.
                throw new TaskExecuteException("Can't init regexp. " + ex.getMessage());
            }
        }

        if (((expectedString != null) && expectedString.length() > 0) || ((failedString != null) && failedString.length() > 0)) {

            // fetch data buffer
            StringBuffer stringData = resultHandler.getStringData();

            // Missing or empty data fails the task even when only a failed string is set.
            if ((stringData == null) || (stringData.length() <= 0)) {
                throw new TaskExecuteException("no data available");
            }

            if ((expectedString != null) && (expectedString.length() > 0)) {
                runtime.log(TaskLog.LOG_DEBUG, "Searching for verify string: ''{0}'' in data...", expectedString);
                if (!verifyString(stringData, expectedString, verifyStringRE)) {
                    runtime.log(TaskLog.LOG_DEBUG, "  Not found.");
                    throw new TaskExecuteException("Expected string: " + expectedString + " not found in data.");
                }
                runtime.log(TaskLog.LOG_DEBUG, "  Found.");
            }
            if ((failedString != null) && (failedString.length() > 0)) {
                runtime.log(TaskLog.LOG_DEBUG, "Searching for error string ''{0}'' in data...", failedString);
                if (verifyString(stringData, failedString, errorStringRE)) {
                    runtime.log(TaskLog.LOG_DEBUG, "  Found.");
                    // Finding the failed string fails the task. The message says "HTTP Request"
                    // whatever task produced the data.
                    throw new TaskExecuteException("HTTP Request failed: String: " + failedString + " found in data");
                }
                runtime.log(TaskLog.LOG_DEBUG, "  Not found.");
            }
        }

    }

    /**
     * Checks if string ...<br>
     * ...exists in string or if regexp if set, matches regexp in string<br>
     * String comparison Case sensitive.<br>
     * Search for string is found by using <code>indexOf</code> or regular expression<br>
     * search using<code>java.util.regex</code> system package.
     * @param stringData       string to check
     * @param verifyString     string to search for in previous result data
     * @param verifyStringRE   string regular expression
     */
    private static boolean verifyString(StringBuffer stringData, String verifyString, Pattern verifyStringRE) {

        if ((stringData == null) || (stringData.length() <= 0)) {
            return false;
        }

        if (verifyStringRE != null) {
            // java.util.regex
            Matcher matcher = verifyStringRE.matcher(stringData);
            // find(0) matches anywhere in the data, so the pattern does not need to cover the
            // whole buffer.
            return matcher.find(0);
        } else {
            // Original indexOf
            if (stringData.indexOf(verifyString)>=0) {
                return true;
            }
        }
        return false;
    }
}
