package com.brinoro.task.tasks.newhttp;

import com.ideit.io.BandwidthLimitInputStream;
import com.ideit.io.BandwidthLimitOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpParser;

/**
 * Extends CountingHttpConnection to limit the bandwidth while
 * counting bytes read and written.
 */
public class BandwidthLimitHttpConnection extends CountingHttpConnection
{
    /**
     * These are null until open(). The count accessors below and resetCount throw
     * NullPointerException if called earlier.
     */
    private BandwidthLimitInputStream blInputStream;
    private BandwidthLimitOutputStream blOutputStream;
    /**
     * The same rate limits each direction separately, so reads and writes each get bytesPerSecond.
     */
    private int bytesPerSecond;

    // package-private accessors for the byte counts
    long getInputStreamByteCount() { return blInputStream.getCount(); }
    long getOutputStreamByteCount() { return blOutputStream.getCount(); }
    void resetCount() {
	blInputStream.setCount(0);
	blOutputStream.setCount(0);
    }

    /**
     * Constructor for BandwidthLimitHttpConnection.
     * @param conf the host configuration.
     * @param bytesPerSecond bandwidth in bytes per second.
     */
    public BandwidthLimitHttpConnection(HostConfiguration conf, int bytesPerSecond) 
    {
	super(conf);
        this.bytesPerSecond = bytesPerSecond;
    }

    /**
     * Open connection.
     * @throws IOException when an IO error occur.
     */
    public void open() throws IOException 
    {
	// This must run first because the limiters wrap streams the parent creates.
	// super.getResponseInputStream() resolves to CountingHttpConnection's counting stream, so data
	// passes the limiter and then the counter.
	super.open();

	blInputStream = new BandwidthLimitInputStream(
	    super.getResponseInputStream(), bytesPerSecond);
	blOutputStream = new BandwidthLimitOutputStream(
	    super.getRequestOutputStream(), bytesPerSecond);
    }

    /**
     * Close connection.
     */
    public void close() 
    {
	// The socket is closed first. Any error from closing the wrappers is swallowed, including
	// NullPointerException when open() never ran, so close never throws.
	super.close();
	try {
	    blInputStream.close();
	    blOutputStream.close();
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
	// The parent replaces its streams with ones over the tunnel, so the limiters must be rebuilt
	// afterwards on top of them.
	super.tunnelCreated();

	// Counts carry over so totals include traffic sent to the proxy before the tunnel. For
	// example, 300 bytes read before the switch leaves the new stream starting at 300. The null
	// checks cover a tunnel created before open().
	long oldInCount = 0;
	if (blInputStream != null)
	    oldInCount = blInputStream.getCount();
	long oldOutCount = 0;
	if (blOutputStream != null)
	    oldOutCount = blOutputStream.getCount();
	blInputStream = new BandwidthLimitInputStream(
	    super.getResponseInputStream(), bytesPerSecond);
	blOutputStream = new BandwidthLimitOutputStream(
	    super.getRequestOutputStream(), bytesPerSecond);
	blInputStream.setCount(oldInCount);
	blOutputStream.setCount(oldOutCount);
    }

    /**
     * Returns the output stream.
     * @return BandwidthLimitOutputStream
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public OutputStream getRequestOutputStream() 
	throws IOException, IllegalStateException 
    {
	// This returns the limiter rather than the parent's stream, so callers using this getter are
	// throttled and counted.
	return blOutputStream;
    }

    /**
     * Returns the input stream.
     * @return BandwidthLimitInputStream
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public InputStream getResponseInputStream() 
	throws IOException, IllegalStateException 
    {
	return blInputStream;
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
        // Status and header lines are read through the limiter, so they are throttled and included
        // in the input count.
        return HttpParser.readLine(blInputStream, charset);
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
        return HttpParser.readLine(blInputStream);
    }

    /**
     * Write to the connection.
     * @throws IOException when an IO error occur
     * @throws IllegalStateException when connection not open.
     */
    public void write(byte[] data, int offset, int length) 
	throws IOException, IllegalStateException 
    {
	// The bytes written by super.write are added to the limiter's count here, in step with the
	// parent, which raises its own count the same way. For example, a count of 100 plus a 50-byte
	// write gives 150.
	super.write(data, offset, length);
	blOutputStream.setCount(blOutputStream.getCount() + length);
    }

}
