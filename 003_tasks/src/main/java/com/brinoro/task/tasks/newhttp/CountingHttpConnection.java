package com.brinoro.task.tasks.newhttp;

import com.ideit.io.CountingInputStream;
import com.ideit.io.CountingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpParser;

/**
 * Extends HttpConnection to count bytes read and written.
 *
 */
public class CountingHttpConnection extends HttpConnection
{
    /**
     * These are null until open(). The accessors and resetCount throw NullPointerException before
     * then.
     */
    private CountingInputStream countingInputStream;
    private CountingOutputStream countingOutputStream;

    // package-private accessors for the byte counts
    long getInputStreamByteCount() { return countingInputStream.getCount(); }
    long getOutputStreamByteCount() { return countingOutputStream.getCount(); }
    /**
     * Zeroing both counts lets later reads return totals since the last reset rather than since
     * open().
     */
    void resetCount() {
	countingInputStream.setCount(0);
	countingOutputStream.setCount(0);
    }

    /**
     * Constructor for CountingHttpConnection.
     * @param conf the host configuration.
     */
    public CountingHttpConnection(HostConfiguration conf) 
    {
	super(conf);
    }

    /**
     * Open connection.
     * @throws IOException when an IO error occur.
     */
    public void open() throws IOException 
    {
	// This must run first: the wrappers are built on the raw streams the parent creates here.
	super.open();

	countingInputStream = new CountingInputStream(
	    super.getResponseInputStream());
	countingOutputStream = new CountingOutputStream(
	    super.getRequestOutputStream());
    }

    /**
     * Close connection.
     */
    public void close() 
    {
	// The socket is closed first. Failures while closing the wrappers, including null wrappers
	// when open() never ran, are swallowed, so close never throws.
	super.close();
	try {
	    countingInputStream.close();
	    countingOutputStream.close();
	}
	catch(Throwable e) {}
    }

    /**
     * Switches the already active plain connection through a CONNECT
     * proxy into a tunneled SSL connection.  This instance connected
     * to the proxy server gets replaced by a new instance connected
     * to the host over SSL.
     * @throws IllegalStateException when we have no proxy connection established.
     * @throws IOException when the connection cannot be switched.
     */
    public void tunnelCreated() throws IllegalStateException, IOException 
    {
	// The parent replaces its streams with ones over the tunnel, so the wrappers are rebuilt
	// afterwards.
	super.tunnelCreated();

	// The old counts are carried over so totals span both the proxy exchange and the tunnel. For
	// example, 120 bytes written before the switch become the new stream's starting count. The
	// null checks cover a tunnel created before open().
	long oldInCount = 0;
	if (countingInputStream != null)
	    oldInCount = countingInputStream.getCount();
	long oldOutCount = 0;
	if (countingOutputStream != null)
	    oldOutCount = countingOutputStream.getCount();
	countingInputStream = new CountingInputStream(
	    super.getResponseInputStream());
	countingOutputStream = new CountingOutputStream(
	    super.getRequestOutputStream());
	countingInputStream.setCount(oldInCount);
	countingOutputStream.setCount(oldOutCount);
    }

    /**
     * Returns the output stream.
     * @return CountingOutputStream
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public OutputStream getRequestOutputStream() 
	throws IOException, IllegalStateException 
    {
	// This returns the counting wrapper, so all writes through this getter are counted.
	return countingOutputStream;
    }

    /**
     * Returns the input stream.
     * @return CountingInputStream
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public InputStream getResponseInputStream() 
	throws IOException, IllegalStateException 
    {
	return countingInputStream;
    }

    /**
     * Read line (String) from remote connection. 
     * @param charset	the requested charset (eg: UTF-8).
     * @return String	the line in the specified charset
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public String readLine(String charset) 
	throws IOException, IllegalStateException 
    {
        assertOpen();
        // Status and header lines are read through the wrapper so they count toward bytes read.
        return HttpParser.readLine(countingInputStream, charset);
    }

    /**
     * Read line (String) from remote connection. 
     * @return String	the line read
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public String readLine() 
	throws IOException, IllegalStateException 
    {
        assertOpen();
        return HttpParser.readLine(countingInputStream);
    }

    /**
     * Write to the connection.
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public void write(byte[] data, int offset, int length) 
	throws IOException, IllegalStateException 
    {
	// The length written by super.write is added by hand. For example, a count of 100 plus a
	// 50-byte write gives 150.
	super.write(data, offset, length);
	countingOutputStream.setCount(countingOutputStream.getCount() + length);
    }

}
