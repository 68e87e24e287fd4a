/*
 * Records the method, URL, query, headers and body of an HTTP request and the code, message and
 * headers of its response, taken from HttpRequest and HttpResponse objects. As a CustomData it
 * supplies the charset and mime type that BasicTaskResult uses to decode response bytes; both are
 * derived from the response Content-Type header on first use and cached. It serialises itself
 * through Externalizable, where writeExternal and readExternal must keep the same field order.
 * Each header table is written as a count, then per name the name, its value count and the values,
 * with -1 marking a null table.
 */
package com.brinoro.task.result;

import com.ideit.net.http.Headertable;
import com.ideit.net.http.HttpRequest;
import com.ideit.net.http.HttpResponse;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;

public class HttpCustomData implements CustomData, Externalizable {
	private String requestMethod;
	private String requestUrlString;
	private String requestQueryString;
	private Headertable requestHeaders;
	private byte[] requestBody;

	/**
	 * Stays -1 until setResponseData or readExternal sets it.
	 */
	private int responseCode = -1;
	private String responseMessage;
	private Headertable responseHeaders;
	
	/**
	 * Lazily filled caches; they are not serialised and are derived again after readExternal.
	 */
	private String charset;
	private String mimeType;

	public String getRequestMethod() {
		return requestMethod;
	}

	public String getRequestUrlString() {
		return requestUrlString;
	}

	public String getRequestQueryString() {
		return requestQueryString;
	}

	public Headertable getRequestHeaders() {
		return requestHeaders;
	}

	public byte[] getRequestBody() {
		return requestBody;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public Headertable getResponseHeaders() {
		return responseHeaders;
	}
	
	public void setRequestData(HttpRequest req) {
		this.requestMethod = req.getMethod();
		this.requestUrlString = req.getURLString();
		this.requestQueryString = req.getQueryString();
		this.requestHeaders = req.getHeadertable();
		this.requestBody = req.getData();
	}
	
	public void setResponseData(HttpResponse resp) {
		this.responseCode = resp.getResponseCode();
		this.responseMessage = resp.getResponseMessage();
		this.responseHeaders = resp.getHeadertable();
	}

	public String getCharset() {
		if (charset != null)
			return charset;

		// Expects responseHeaders to be set through setResponseData or readExternal before this is
		// called.
		String contentType = responseHeaders.getHeader("Content-Type");
		charset = parseCharacterEncoding(contentType);
		return charset;
	}
	
	public String getMimeType() {
		if (mimeType != null)
			return mimeType;
		
		// Used when the response has no Content-Type header.
		mimeType = "text/html"; // default mime type
		String contentType = responseHeaders.getHeader("Content-Type");
		if (contentType != null)
			mimeType = stripOffParameters(contentType);
		
		return mimeType;
	}
	
	private String stripOffParameters(String contentType) {
		if (contentType == null)
			return null;

		int index = contentType.indexOf(';');
		// index > 0 rather than >= 0, so a value that starts with ';' is returned whole.
		if (index > 0)
			return contentType.substring(0, index);
		else
			return contentType;
	}
	
	/**
	 * For "text/html; charset=UTF-8; q=1" the start points at "charset=", adding 8 skips that
	 * prefix, and the cut at the next ';' gives "UTF-8". The match is case sensitive, so
	 * "Charset=" falls back to ISO-8859-1.
	 */
	public static String parseCharacterEncoding(String contentType) {
		int start;
		if (contentType != null
			&& (start = contentType.indexOf("charset=")) != -1) {
			String encoding = contentType.substring(start + 8);
			int end;
			if ((end = encoding.indexOf(";"))
				> -1) {
				return encoding.substring(0, end);
			} else {
				return encoding;
			}
		} else {
			return CustomData.DEFAULT_CHARSET;
		}
	}


	/**
	 * A description of this object.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Request: \n");
		buf.append("  " + requestMethod);
		buf.append(" " + requestUrlString);
		buf.append("\n");
		buf.append("  Headers:\n");
		// The request table is used without a null check, unlike the response table below.
		Enumeration headerNames = requestHeaders.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String name = (String) headerNames.nextElement();
			buf.append("    " + name + ": ");
			String[] vals = requestHeaders.getHeaderValues(name);
			for (int i = 0; i < vals.length; i++) {
				buf.append(vals[i]);
				buf.append(" ");
			}
			buf.append("\n");
		}

		buf.append("Response: \n");
		buf.append("  " + responseCode);
		buf.append(" (" + responseMessage + ")");
		buf.append("\n");
		buf.append("  Headers:\n");
		if (responseHeaders != null) {
			headerNames = responseHeaders.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String name = (String) headerNames.nextElement();
				buf.append("    " + name + ": ");
				String[] vals =
					responseHeaders.getHeaderValues(name);
				for (int i = 0; i < vals.length; i++) {
					buf.append(vals[i]);
					buf.append(" ");
				}
				buf.append("\n");
			}
		}

		return buf.toString();
	}

	// Externalizable interface

	public void writeExternal(java.io.ObjectOutput s)
		throws java.io.IOException {
		s.writeObject(requestMethod);
		s.writeObject(requestUrlString);
		s.writeObject(requestQueryString);
		writeHeadertable(s, requestHeaders);
		s.writeObject(requestBody);

		s.writeInt(responseCode);
		s.writeObject(responseMessage);

		writeHeadertable(s, responseHeaders);
	}

	private void writeHeadertable(
		ObjectOutput s,
		Headertable table)
		throws java.io.IOException {
		// -1 lets the reader tell a null table apart from an empty one, which is written as 0.
		if (table == null) {
			s.writeInt(-1);
			return;
		}

		// readHeadertable reads one name per loop, size() times, so this count must equal the
		// number of names enumerated.
		s.writeInt(table.size());
		Enumeration headerNames = table.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String name = (String) headerNames.nextElement();
			s.writeObject(name);
			String[] vals = table.getHeaderValues(name);
			int valLen = vals.length;
			s.writeInt(valLen);
			for (int i = 0; i < valLen; i++)
				s.writeObject(vals[i]);
		}
	}

	public void readExternal(java.io.ObjectInput s)
		throws java.lang.ClassNotFoundException, java.io.IOException {
		requestMethod = (String) s.readObject();
		requestUrlString = (String) s.readObject();
		requestQueryString = (String) s.readObject();
		requestHeaders = readHeadertable(s);
		requestBody = (byte[]) s.readObject();

		responseCode = s.readInt();
		responseMessage = (String) s.readObject();
		responseHeaders = readHeadertable(s);
	}

	private Headertable readHeadertable(ObjectInput s)
		throws ClassNotFoundException, IOException {
		int size = s.readInt();
		// A negative count is the null marker written by writeHeadertable.
		if (size < 0)
			return null;

		Headertable table = new Headertable();
		for (int i = 0; i < size; i++) {
			String name = (String) s.readObject();
			int valLen = s.readInt();
			for (int j = 0; j < valLen; j++) {
				String value = (String) s.readObject();
				// Adding each value separately rebuilds headers that have several values.
				table.addHeader(name, value);
			}
		}
		return table;
	}
}
