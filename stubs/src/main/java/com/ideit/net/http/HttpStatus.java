/*
 * Stand-in for the maker's com.ideit.net.http HttpStatus, which no registry serves: reason phrases
 * of HTTP status codes, handed on to commons-httpclient.
 */
package com.ideit.net.http;

public class HttpStatus {

    /** The reason phrase of the code, null if unknown. */
    public static String getStatusText(int code) {
        return org.apache.commons.httpclient.HttpStatus.getStatusText(code);
    }
}
