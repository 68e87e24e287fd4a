/*
 * Stand-in for the maker's com.ideit.net.http Headertable, which no registry serves: HTTP headers
 * by name (names compare case-insensitively, first spelling and order kept), each with its values.
 */
package com.ideit.net.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Headertable {

    /** Lower-case name to the values; the first value slot holds the name as first given. */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

    public void addHeader(String name, String value) {
        List<String> values = headers.get(name.toLowerCase());
        if (values == null) {
            values = new ArrayList<String>();
            values.add(name);
            headers.put(name.toLowerCase(), values);
        }
        values.add(value);
    }

    public void setHeader(String name, String value) {
        headers.remove(name.toLowerCase());
        addHeader(name, value);
    }

    /** The first value of the header, null if it is not there. */
    public String getHeader(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null ? null : values.get(1);
    }

    /** All values of the header, an empty array if it is not there. */
    public String[] getHeaderValues(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null ? new String[0] : values.subList(1, values.size()).toArray(new String[0]);
    }

    public Enumeration<String> getHeaderNames() {
        List<String> names = new ArrayList<String>();
        for (List<String> values : headers.values()) {
            names.add(values.get(0));
        }
        return Collections.enumeration(names);
    }

    /** The number of distinct header names. */
    public int size() {
        return headers.size();
    }
}
