/*
 * Stand-in for the maker's com.ideit.io BandwidthLimitOutputStream, which no registry serves: a
 * counting output stream that sleeps as needed to stay at or below a rate in bytes per second.
 */
package com.ideit.io;

import java.io.IOException;
import java.io.OutputStream;

public class BandwidthLimitOutputStream extends CountingOutputStream {

    private final Throttle throttle;

    /** A rate of 0 or less does not limit. */
    public BandwidthLimitOutputStream(OutputStream out, int bytesPerSecond) {
        super(out);
        this.throttle = new Throttle(bytesPerSecond);
    }

    public void write(int b) throws IOException {
        super.write(b);
        throttle.passed(1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        throttle.passed(len);
    }
}
