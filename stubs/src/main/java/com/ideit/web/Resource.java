/*
 * Stand-in for the maker's com.ideit.web Resource, which no registry serves: one URL of a web, with
 * its fetch state, MIME type, size (ResourceMetaData), HTTP status (ResourceHttpMetaData, http and
 * https URLs only), the error that failed it and the references it makes to other resources.
 */
package com.ideit.web;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Resource implements Serializable {

    public static final int NEW = 0;
    public static final int LOADING = 1;
    public static final int DONE = 2;
    public static final int FAILED = 3;

    private final URL url;
    private volatile int state = NEW;
    private String mimeType;
    private WebException error;
    private ResourceMetaData metaData = new ResourceMetaData();
    private ResourceHttpMetaData httpMetaData;
    private final List<Reference> references = new ArrayList<Reference>();

    public Resource(URL url) {
        this.url = url;
        if (url.getProtocol().startsWith("http")) {
            httpMetaData = new ResourceHttpMetaData();
        }
    }

    public URL getUrl() {
        return url;
    }

    /** The URL as text, which tells resources apart. */
    public String getId() {
        return url.toString();
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** Why the resource failed (state FAILED), else null. */
    public WebException getError() {
        return error;
    }

    void fail(WebException error) {
        this.error = error;
        state = FAILED;
    }

    public ResourceMetaData getMetaData() {
        return metaData;
    }

    void setMetaData(ResourceMetaData metaData) {
        this.metaData = metaData;
    }

    public ResourceHttpMetaData getHttpMetaData() {
        return httpMetaData;
    }

    void setHttpMetaData(ResourceHttpMetaData httpMetaData) {
        this.httpMetaData = httpMetaData;
    }

    synchronized void addReference(Reference reference) {
        references.add(reference);
    }

    synchronized List<Reference> getReferences() {
        return new ArrayList<Reference>(references);
    }

    public String toString() {
        return getId();
    }
}
