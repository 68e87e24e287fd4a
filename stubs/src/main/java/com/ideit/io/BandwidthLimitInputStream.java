/*
 * Stand-in for the maker's com.ideit.io BandwidthLimitInputStream, which no registry serves: a
 * counting input stream that sleeps as needed to stay at or below a rate in bytes per second.
 */
package com.ideit.io;

import java.io.IOException;
import java.io.InputStream;

public class BandwidthLimitInputStream extends CountingInputStream {

    private final Throttle throttle;

    /** A rate of 0 or less does not limit. */
    public BandwidthLimitInputStream(InputStream in, int bytesPerSecond) {
        super(in);
        this.throttle = new Throttle(bytesPerSecond);
    }

    public int read() throws IOException {
        int b = super.read();
        throttle.passed(b < 0 ? 0 : 1);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        throttle.passed(n);
        return n;
    }
}
