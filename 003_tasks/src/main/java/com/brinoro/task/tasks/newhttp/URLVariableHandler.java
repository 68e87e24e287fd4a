/*
 * Collects named values from pages and substitutes them into later requests. setVariables builds a
 * pending list from a comma-separated spec. searchForVariables looks the variables up through the
 * finder, stores each result in the runtime and drops the found ones, so later searches look only
 * for what is still missing. The substitute methods expand ${name} placeholders from runtime
 * variables in URLs, strings and parameter values.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * URLVariableHandler:
 * - usage:
 *   - Search for variables
 *   - substitute params with variables
 */
public class URLVariableHandler {
    /**
     * Pending variables; null until setVariables receives a non-empty spec, which
     * searchForVariables relies on.
     */
    private List variables;

    URLRewriteFinder rewriteFinder = new URLRewriteFinder();

    /**
     * Ex: ${sessionId}, pageId=pageIDX
     */
    public void setVariables(String variableString) {
        // Tokens are trimmed and added to any list from earlier calls; e.g. "${sessionId},
        // pageId=pageIDX" adds sessionId with no HTML name and pageId with HTML name pageIDX.
        if (variableString == null || variableString.length() == 0) return;

        if (variables == null) {
            variables = new ArrayList();
        }

        StringTokenizer st=new StringTokenizer(variableString,",");

        while (st.hasMoreTokens()) {
            String token=st.nextToken();
            addVariablePattern(token.trim());
        }
    }

    /**
     * Add variable with different name
     * - ${var}
     * - var=htmlVar
     */
    private void addVariablePattern(String pattern) {
        // Splitting on '=' skips empty tokens and ignores any third token, so "a=b=c" maps a to b.
        // A leading "${" is stripped along with everything from the first '}' on, or just the "${"
        // if there is no '}'. A pattern made only of '=' characters has no tokens and is added
        // whole.
        if (pattern == null || pattern.length() == 0) return;

        StringTokenizer st=new StringTokenizer(pattern,"=");

        // Add variable pattern: ${var} | var=htmlVar
        if(st.hasMoreTokens()) {
            // variable
            String varName=st.nextToken().trim();
            if (varName.indexOf("${") == 0) {
                int endIndex = varName.indexOf('}', 0);
                if (endIndex < 0) {
                    varName = varName.substring(2);
                } else {
                    varName = varName.substring(2, endIndex);
                }
            }
            // html var name
            if (st.hasMoreTokens()) {
                String varHtmlValue=st.nextToken().trim();
                addVariable(varName, varHtmlValue);
            } else {
                addVariable(varName);
            }
        // No tokens: use the whole pattern
        } else {
            addVariable(pattern);
        }
    }

    private void addVariable(String name) {
        if (name == null || name.length()<=0) return;
        variables.add( new HtmlVariable(name, null));
    }

    private void addVariable(String name, String htmlName) {
        if (name == null || name.length()<=0) return;
        variables.add( new HtmlVariable(name, htmlName));
    }

    public List getVariablesDefined() {
        return variables;
    }

    public boolean isVariablesDefined() {
        return variables != null && variables.size()>0;
    }

    public void searchForVariables(TaskRuntime runtime, String line) {
        searchForVariables(runtime, line, false, "Searching for variables...");
    }

    public void searchForVariables(TaskRuntime runtime, String line, boolean freeTextSearch,
        String traceMsg) {
        trace(runtime, traceMsg);

        // Runs the form, tag or free-text, and img lookups through the shared finder, which
        // overwrites the finder's own search state.
        Hashtable found = rewriteFinder.findVariables(line, variables, freeTextSearch);

        // trace and store the value of each variable
        for (Iterator i=variables.iterator();i.hasNext();) {
            HtmlVariable var = (HtmlVariable)i.next();
            String name  = var.getName();
            String value = (String)found.get(name);
            // Missing names are stored in the runtime as the literal "(not found)", so a later
            // ${name} expands to that text. With a null runtime, results are only printed.
            if (value == null) {
                value = "(not found)";
            }
            String[] debugArgs = { name, value };
            // When printed to standard output, MessageFormat turns the doubled quotes into single
            // quotes.
            trace(runtime, " variable: ''{0}''  value: ''{1}''", debugArgs);
            if (runtime != null) {
                runtime.setVariable(name, value);
            }
        }

        // Remove the variables that were found
        if (found != null && found.size()>0) {
            int max = variables.size();
            // Iterates backwards so removing by index does not shift entries not yet visited.
            for (int j=max-1; j>=0; j--) {
                HtmlVariable var = (HtmlVariable)variables.get(j);
                String name = var.getName();
                if (found.get(name) != null) {
                    variables.remove(j);
                }
            }
        }
    }

    /**
     * Each parameter value that has a replacement is overwritten in place. Values must be
     * non-null, because they are scanned for "${".
     */
    public void substituteParams(TaskRuntime runtime, KeyValueVector params) {
        runtime.log(TaskLog.LOG_DEBUG, "substitute parameters...");

        int max = params.size();
        for (int i=0; i<max; i++) {
            // Check whether to substitute currently set parameter values.
            String key = (String)params.keyAt(i);
            if (key.indexOf("${") >= 0) {
                runtime.log(TaskLog.LOG_DEBUG, " warning: parameter {0} not substitued?", key);
            }

            String value = (String)params.valueAt(i);
            String variableValue = substituteParameter(runtime, key, value);

            if (variableValue != null) {
                Object[] args = { key, variableValue };
                runtime.log(TaskLog.LOG_DEBUG, " substitute: {0} with: {1}", args);
                params.setValueAt(variableValue, i);
            }
        }
    }

    /**
     * Values containing "${" are expanded. Any other value is replaced by the runtime variable
     * named like the parameter; e.g. parameter pageId with runtime pageId "7" becomes "7". A null
     * result leaves the value as it is.
     */
    private String substituteParameter(TaskRuntime runtime, String paramName, String paramValue) {
        String variableValue = null;

        // Check whether to substitute currently set parameter values.
        if (paramValue.indexOf("${") >= 0) {
            runtime.log(TaskLog.LOG_DEBUG, " warning: parameter {0} not substitued?", paramName);
            variableValue = substituteVariables(runtime, paramValue);
        } else {
            variableValue = runtime.getVariable(paramName);
        }
        return variableValue;
    }

    public String substituteUrl(TaskRuntime runtime, String url) {
        if (url.indexOf("${") < 0) {
            return url;
        }

        String path = null;
        String query = "";
        // The last '?' splits the path from the query. Each half is expanded separately and the
        // two are joined, with the '?' kept at the start of the query.
        int q = url.lastIndexOf('?');
        if (q != -1) {
            query = url.substring(q);
            path = url.substring(0, q);
        } else {
            path = url;
        }

        String newPath  = substituteVariables(runtime, path);
        String newQuery = substituteVariables(runtime, query);
        String newUrl   = newPath+newQuery;
        Object[] args   = { url, newUrl };
        runtime.log(TaskLog.LOG_DEBUG, " substitute: {0} with: {1}", args);
        return newUrl;
    }

    public String substituteString(TaskRuntime runtime, String str) {
        if (str.indexOf("${") < 0) { return str; }

        String newStr  = substituteVariables(runtime, str);
        Object[] args   = { str, newStr };
        runtime.log(TaskLog.LOG_DEBUG, " substitute: {0} with: {1}", args);
        return newStr;
    }

    /**
     * Copies literal text and replaces each ${name} whose runtime variable is set; unset names
     * keep their ${name} text, and an unclosed "${" copies the rest unchanged. Example:
     * "a${x}b${y}" with x = "1" and y unset: the first pass appends "a" and "1" and moves start to
     * 5; the second finds y unset and appends "b${y}", giving "a1b${y}".
     */
    private String substituteVariables(TaskRuntime runtime, String str) {
        String variableName, variableValue;

        int startIndex, endIndex;
        int start = 0;
        int len = str.length();

        startIndex = str.indexOf("${");
        if (startIndex < 0) {
            return str;
        }

        StringBuffer buf = new StringBuffer();

        while (start < len) {
            String prefix;
            startIndex = str.indexOf("${", start);

            if (startIndex < 0) {
                buf.append(str.substring(start));
                break;
            }

            startIndex += 2;
            endIndex = str.indexOf('}', startIndex);

            if (endIndex < 0) {
                buf.append(str.substring(start));
                break;
            }

            // handle only variables of basic form ${variableName}
            variableName = str.substring(startIndex, endIndex);
            prefix="";
            // There is text before "${" only when the marker does not begin at start.
            if (startIndex > start + 2) {
                prefix = str.substring(start, startIndex-2);
            }

            variableValue = runtime.getVariable(variableName);

            if (variableValue != null) {
                // use variable value instead of variable name

                buf.append(prefix);
                buf.append(variableValue);

            } else {
                // no variable value found, use variable name
                buf.append( str.substring(start, endIndex + 1));
            }

            start = endIndex+1;
        }

        return buf.toString();
    }

    /**
     * A null runtime sends trace output to standard output instead of the task log.
     */
    protected void trace(TaskRuntime runtime, String msg) {
        if (runtime == null) {
            System.out.println(msg);
        } else {
            runtime.log(TaskLog.LOG_DEBUG, msg);
        }
    }

    protected void trace(TaskRuntime runtime, String msg, String[] args) {
        if (runtime == null) {
            System.out.println(java.text.MessageFormat.format(msg, (Object[]) args));
        } else {
            runtime.log(TaskLog.LOG_DEBUG, msg, args);
        }
    }

    /**
     * Arguments are the file, the variable spec, a free-text flag (true only for "true" in any
     * case) and an optional URL. The file's lines are joined without separators and searched with
     * a null runtime.
     */
    public static void main(String args[]) {
        if(args.length < 3) {
            System.out.println("USAGE: java URLVariableHandler < file> <variables> <free-text-search> [url]");
            System.exit(0);
        }
        BufferedReader rdr = null;
        StringBuffer buffer = null;
        try {
            rdr = new BufferedReader(new FileReader(args[0]));
            String line = null;
            buffer = new StringBuffer();

            while ((line = rdr.readLine()) != null)
            {
                buffer.append(line);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        boolean freeTextSearch = Boolean.valueOf(args[2]);
        URLVariableHandler handler = new URLVariableHandler();

        handler.setVariables(args[1]);
        handler.searchForVariables(null, buffer.toString(), freeTextSearch, "Searching for variables...");

        if (args.length == 4) {
            String url = args[3];
            url = handler.substituteUrl(null, url);
        }
    }
}
