/*
 * Stand-in for the maker's com.ideit.web MimeTypes, which no registry serves: the MIME types a crawl
 * tells apart, by number: content of unknown type, and HTML pages, which are parsed for references.
 */
package com.ideit.web;

public class MimeTypes {

    public static final int UNKNOWN = 0;
    public static final int HTML = 1;

    private static final String[] TYPES = {"application/octet-stream", "text/html"};

    public static String getType(int type) {
        return TYPES[type];
    }
}
