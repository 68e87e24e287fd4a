/*
 * Stand-in for the maker's com.ideit.web Web, which no registry serves: the resources of a crawl,
 * one per URL, in the order they were found, and the origin the crawl started from.
 */
package com.ideit.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Web {

    private final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    private Resource origin;

    /** Adds the resource unless one with its URL is there; returns the one in the web. */
    synchronized Resource add(Resource resource) {
        Resource known = resources.putIfAbsent(resource.getId(), resource);
        return known == null ? resource : known;
    }

    public void setMetaData(Resource resource, ResourceMetaData metaData) {
        add(resource).setMetaData(metaData);
    }

    public void setHttpMetaData(Resource resource, ResourceHttpMetaData metaData) {
        add(resource).setHttpMetaData(metaData);
    }

    void setOrigin(Resource origin) {
        this.origin = add(origin);
    }

    public Resource getOrigin() {
        return origin;
    }

    public synchronized Iterator<Resource> iterator() {
        return new ArrayList<Resource>(resources.values()).iterator();
    }
}
