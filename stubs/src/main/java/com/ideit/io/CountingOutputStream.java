/*
 * Stand-in for the maker's com.ideit.io.CountingOutputStream, which no registry serves: an output
 * stream filter that counts the bytes written through it.
 */
package com.ideit.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {

    private long count;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }
}
