/*
 * Stand-in for the maker's com.ideit.html HTMLTag, which no registry serves: a tag found in HTML,
 * with its parameters (attributes) by lower-case name.
 */
package com.ideit.html;

import java.util.Map;

public class HTMLTag {

    private final Map<String, String> params;

    public HTMLTag(Map<String, String> params) {
        this.params = params;
    }

    /** The parameter's value, null if the tag has none of that name. */
    public String getParam(String name) {
        return params.get(name.toLowerCase());
    }
}
