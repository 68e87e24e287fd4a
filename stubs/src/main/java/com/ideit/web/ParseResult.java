/*
 * Stand-in for the maker's com.ideit.web ParseResult, which no registry serves: what HTMLParser
 * found on a page, the typed URLs in document order and the parse errors as texts.
 */
package com.ideit.web;

import java.util.ArrayList;
import java.util.List;

public class ParseResult {

    final List<TypedUrl> urls = new ArrayList<TypedUrl>();
    final List<String> errors = new ArrayList<String>();

    public List<TypedUrl> getUrls() {
        return urls;
    }

    public List<String> getErrors() {
        return errors;
    }
}
