/*
 * Stand-in for the maker's com.ideit.net.http NVPair, which no registry serves: a name and value
 * pair (a request parameter or header).
 */
package com.ideit.net.http;

public class NVPair {

    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
