/*
 * Stand-in for the maker's com.ideit.web ResourceMetaData, which no registry serves: what is known of
 * a resource's content, its length in bytes (-1 while unknown).
 */
package com.ideit.web;

import java.io.Serializable;

public class ResourceMetaData implements Serializable {

    private long contentLength = -1;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
