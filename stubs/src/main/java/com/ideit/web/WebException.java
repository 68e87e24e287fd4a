/*
 * Stand-in for the maker's com.ideit.web WebException, which no registry serves: a failure of a web
 * handler or of fetching a resource. Its type tells an error status from the server (HTTP) from a
 * failed connection or transfer (IO); other failures have type -1.
 */
package com.ideit.web;

public class WebException extends Exception {

    public static final int HTTP = 0;
    public static final int IO = 1;

    private final int type;

    public WebException(String message) {
        this(-1, message);
    }

    public WebException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
