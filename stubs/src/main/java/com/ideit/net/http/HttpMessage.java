/*
 * Stand-in for the maker's com.ideit.net.http request and response base, which no registry serves:
 * the headers and the body that HttpRequest and HttpResponse share.
 */
package com.ideit.net.http;

public abstract class HttpMessage {

    private final Headertable headers = new Headertable();
    private byte[] data;

    public void addHeader(String name, String value) {
        headers.addHeader(name, value);
    }

    public void setHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    /** The first value of the header, null if none. */
    public String getHeader(String name) {
        return headers.getHeader(name);
    }

    public String[] getHeaderValues(String name) {
        return headers.getHeaderValues(name);
    }

    public Headertable getHeadertable() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** The text in the platform's default charset. */
    public void setData(String data) {
        this.data = data.getBytes();
    }
}
