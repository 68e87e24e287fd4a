/*
 * Stand-in for the maker's com.ideit.net.http HttpRequest, which no registry serves: the record of
 * a sent request (method, URL without query, query string, headers, body).
 */
package com.ideit.net.http;

public class HttpRequest extends HttpMessage {

    private final String method;
    private final String urlString;
    private String queryString;

    public HttpRequest(String method, String urlString) {
        this.method = method;
        this.urlString = urlString;
    }

    public String getMethod() {
        return method;
    }

    public String getURLString() {
        return urlString;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
}
