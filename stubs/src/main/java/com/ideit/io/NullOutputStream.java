/*
 * Stand-in for the maker's com.ideit.io.NullOutputStream, which no registry serves: an output
 * stream that discards everything written to it.
 */
package com.ideit.io;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

    public void write(int b) {
    }

    public void write(byte[] b, int off, int len) {
    }
}
