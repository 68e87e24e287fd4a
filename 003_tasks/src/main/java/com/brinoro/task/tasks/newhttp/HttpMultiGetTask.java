/*
 * Runs an HTTP GET for each URL in a whitespace-separated list, using the shared HTTP context that
 * an earlier init task set up. For each URL it substitutes parameters, builds the method, adds the
 * context's request headers, executes it, sums the bytes read and written, and checks the response
 * code. Failures are collected as text instead of stopping the loop, so every URL is tried and its
 * totals are reported before one TaskExecuteException lists all failures. The URL list is held as
 * a String but exposed as a StringBuffer bean property.
 */
package com.brinoro.task.tasks.newhttp;

import com.ideit.net.http.HttpResponse;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

public final class HttpMultiGetTask extends HttpGetTask {

    /* ************************************************************
     * Private Members
     * ************************************************************
     */

    private String urls;

    /* ************************************************************
     * Public Methods
     * ************************************************************
     */

    @Override
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
    throws TaskExecuteException {

        // One context is fetched for the whole run and shared by every request in the loop.
        HttpContext cntx = getHttpContext(runtime, resultHandler);

        int transactionCount = 0;
        long readByteCount = 0L;
        int writeByteCount = 0;

        // The default delimiters are whitespace, so URLs may be separated by newlines, spaces or
        // tabs, and a URL containing a space is split into two tokens.
        StringTokenizer st =  new StringTokenizer(urls);

        StringBuffer errMsg = new StringBuffer();

        while (st.hasMoreTokens()) {
            String url = st.nextToken().trim();
            if(url.length() > 0) {
                // Parameters are substituted per URL and the result is logged before the request
                // is made.
                String fullUrlString = substituteParamsAndURL(runtime, cntx, url);
                runtime.log(TaskLog.LOG_INFO, "Executing HTTP GET for URL: {0}", fullUrlString);

                HttpMethod method = null;
                try {
                    method = createHttpMethod(fullUrlString, cntx, runtime, resultHandler);
                    // Redirects are not followed, so a redirect response is what the response-code
                    // check below sees.
                    method.setFollowRedirects(false);

                    cntx.addRequestHeaders(method);

                    HttpClient client = cntx.getHttpClient();
                    HttpResponse resp = executeMethod(client, method, cntx, runtime, resultHandler);

                    // Byte totals and the transaction count grow only when executeMethod returns;
                    // a request that throws adds nothing to them.
                    readByteCount += resp.getBytesRead();
                    writeByteCount += resp.getBytesWritten();

                    transactionCount++;

                    try {
                        // A rejected status only adds a message; the bytes were already counted
                        // and the loop goes on to the next URL.
                        HttpUtil.validateResponseCode(resp, null);
                    } catch (TaskExecuteException tee) {
                            // Only append message. That way we still get the data for
                            // all URLs from the result handler.
                            errMsg.append(tee.getMessage());
                            errMsg.append('\n');
                    }
                } catch (Exception ex) {
                    // Any other exception, including one from method creation or execution, is
                    // recorded with the URL as written before substitution.
                    errMsg.append("GET failed for: ");
                    errMsg.append(url);
                    errMsg.append(": ");
                    errMsg.append(ex.getMessage());
                    errMsg.append('\n');
                }
                // Runs after both success and failure; it is skipped only when createHttpMethod
                // itself failed and no method exists.
                if (method != null) {
                    method.releaseConnection();
                }
            }
        }

        // Byte counts are reported only when the handler asks for them, but the transaction count
        // is always reported, even after failures.
        if (resultHandler.shouldCountBytes()) {
            resultHandler.reportBytesRead(readByteCount);
            resultHandler.reportBytesWritten(writeByteCount);
        }
        resultHandler.reportNumTransactions(transactionCount);

        // The combined failure message is thrown only after all results have been reported.
        if (errMsg.length() > 0) {
            throw new TaskExecuteException("HTTP GET failure(s):\n"+errMsg);
        }
    }

    /**
     * Keeps a String copy, so later changes to the caller's buffer do not affect the task.
     */
    public void setUrls(StringBuffer urlSB) {
        urls = urlSB.toString();
    }
    /**
     * Returns a new buffer each time; editing it does not change the stored URLs.
     */
    public StringBuffer getUrls() {
        return new StringBuffer(urls);
    }

}
