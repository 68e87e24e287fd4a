/*
 * Stand-in for the maker's com.ideit.io BandwidthLimitInputStream, which no registry serves: a
 * counting input stream that sleeps as needed to stay at or below a rate in bytes per second.
 */
package com.ideit.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class BandwidthLimitInputStream extends CountingInputStream {

    private final int bytesPerSecond;
    private final long start = System.currentTimeMillis();
    private long passed;

    /** A rate of 0 or less does not limit. */
    public BandwidthLimitInputStream(InputStream in, int bytesPerSecond) {
        super(in);
        this.bytesPerSecond = bytesPerSecond;
    }

    public int read() throws IOException {
        int b = super.read();
        throttle(b < 0 ? 0 : 1);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        throttle(n);
        return n;
    }

    private void throttle(int n) throws IOException {
        if (n <= 0 || bytesPerSecond <= 0) {
            return;
        }
        passed += n;
        long wait = passed * 1000 / bytesPerSecond - (System.currentTimeMillis() - start);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
    }
}
