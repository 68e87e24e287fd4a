/*
 * Stand-in for the maker's com.ideit.util.Bits, which no registry serves: packs numbers into byte
 * arrays in network (big-endian) order.
 */
package com.ideit.util;

public final class Bits {

    private Bits() {
    }

    /** Writes the low length bytes of value into buf from offset on, most significant first. */
    public static void insertInt(int value, int length, byte[] buf, int offset) {
        for (int i = length - 1; i >= 0; i--) {
            buf[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
