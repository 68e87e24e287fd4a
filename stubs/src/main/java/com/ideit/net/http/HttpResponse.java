/*
 * Stand-in for the maker's com.ideit.net.http HttpResponse, which no registry serves: the record of
 * a received response (status, URL, headers, body) with the bytes read and written for it.
 */
package com.ideit.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class HttpResponse extends HttpMessage {

    private int responseCode = -1;
    private String responseMessage;
    private String urlString;
    private long bytesRead;
    private long bytesWritten;

    public void setResponseCode(int code, String message) {
        responseCode = code;
        responseMessage = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getURLString() {
        return urlString;
    }

    public void setURLString(String urlString) {
        this.urlString = urlString;
    }

    /** Reads the stream to its end as the body. */
    public void setData(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        setData(out.toByteArray());
    }

    /** The body as text in the charset of the Content-Type header, ISO-8859-1 if none; "" if no body. */
    public String getContent() {
        byte[] data = getData();
        if (data == null) {
            return "";
        }
        String type = getHeadertable().getHeader("Content-Type");
        int ix = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        try {
            return new String(data, ix < 0 ? "ISO-8859-1" : type.substring(ix + 8).split(";")[0].replace("\"", "").trim());
        } catch (UnsupportedEncodingException ex) {
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public void setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }
}
