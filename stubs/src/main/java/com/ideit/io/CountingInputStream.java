/*
 * Stand-in for the maker's com.ideit.io.CountingInputStream, which no registry serves: an input
 * stream filter that counts the bytes read (and skipped) through it.
 */
package com.ideit.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {

    private long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int read() throws IOException {
        int b = super.read();
        if (b >= 0)
            count++;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0)
            count += n;
        return n;
    }

    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        count += skipped;
        return skipped;
    }

    /** Mark and reset would make the count ambiguous. */
    public boolean markSupported() {
        return false;
    }
}
