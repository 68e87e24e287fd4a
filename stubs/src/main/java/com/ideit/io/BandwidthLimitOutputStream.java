/*
 * Stand-in for the maker's com.ideit.io BandwidthLimitOutputStream, which no registry serves: a
 * counting output stream that sleeps as needed to stay at or below a rate in bytes per second.
 */
package com.ideit.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class BandwidthLimitOutputStream extends CountingOutputStream {

    private final int bytesPerSecond;
    private final long start = System.currentTimeMillis();
    private long passed;

    /** A rate of 0 or less does not limit. */
    public BandwidthLimitOutputStream(OutputStream out, int bytesPerSecond) {
        super(out);
        this.bytesPerSecond = bytesPerSecond;
    }

    public void write(int b) throws IOException {
        super.write(b);
        throttle(1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        throttle(len);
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
