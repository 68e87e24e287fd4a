/*
 * Part of the stand-in for the maker's com.ideit.io bandwidth limiting streams: the rate keeping
 * that both directions share.
 */
package com.ideit.io;

import java.io.IOException;
import java.io.InterruptedIOException;

final class Throttle {

    private final int bytesPerSecond;
    private final long start = System.currentTimeMillis();
    private long passed;

    /** A rate of 0 or less does not limit. */
    Throttle(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    /** Counts n bytes passed and sleeps until the rate allows them. */
    void passed(int n) throws IOException {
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
