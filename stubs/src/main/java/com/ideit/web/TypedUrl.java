/*
 * Stand-in for the maker's com.ideit.web TypedUrl, which no registry serves: an absolute URL found
 * on a page, with the type of reference (Reference.LINK, REDIRECT, INLINE, FRAME) the page makes.
 */
package com.ideit.web;

import java.net.URL;

public class TypedUrl {

    private final URL url;
    private final byte type;

    public TypedUrl(URL url, byte type) {
        this.url = url;
        this.type = type;
    }

    public URL getUrl() {
        return url;
    }

    public byte getType() {
        return type;
    }
}
