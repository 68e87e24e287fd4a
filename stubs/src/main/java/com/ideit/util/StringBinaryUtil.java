/*
 * Stand-in for the maker's com.ideit.util StringBinaryUtil, which no registry serves: text with
 * hex-escaped bytes (\xNN) to bytes and back; other characters are single ISO-8859-1 bytes.
 */
package com.ideit.util;

import java.io.ByteArrayOutputStream;

public class StringBinaryUtil {

    /** "\x01Hello" gives the byte 1 followed by the bytes of "Hello". */
    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 3 < s.length() && s.charAt(i + 1) == 'x'
                    && Character.digit(s.charAt(i + 2), 16) >= 0 && Character.digit(s.charAt(i + 3), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 2, i + 4), 16));
                i += 3;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /** Appends the bytes: printable ASCII as is, every other byte and the backslash as \xNN. */
    public static void encode(byte[] data, StringBuffer sb) {
        for (byte b : data) {
            int v = b & 0xff;
            if (v >= 32 && v < 127 && v != '\\') {
                sb.append((char) v);
            } else {
                sb.append(String.format("\\x%02X", v));
            }
        }
    }
}
