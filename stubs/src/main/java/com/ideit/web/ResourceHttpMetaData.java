/*
 * Stand-in for the maker's com.ideit.web ResourceHttpMetaData, which no registry serves: the HTTP
 * status code a resource was answered with, -1 while none was received.
 */
package com.ideit.web;

import java.io.Serializable;

public class ResourceHttpMetaData implements Serializable {

    private int httpResponseCode = -1;

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }
}
