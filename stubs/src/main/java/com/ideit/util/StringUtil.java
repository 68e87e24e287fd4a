/*
 * Stand-in for the maker's com.ideit.util.StringUtil, which no registry serves: string
 * replacement, escape sequences typed in task texts, and control characters in shown data.
 */
package com.ideit.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** s with every occurrence of from replaced by to. */
    public static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }

    /**
     * s with the escapes \n \r \t \b \f \\ \xNN (hex byte) and \\uNNNN turned into the characters
     * they stand for; any other backslash is kept as it is.
     */
    public static String convertEscape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char e = s.charAt(i + 1);
            int hex = e == 'x' ? 2 : e == 'u' ? 4 : 0;
            if (hex > 0) {
                try {
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 2 + hex), 16));
                    i += 1 + hex;
                } catch (RuntimeException notHex) {
                    sb.append(c);
                }
                continue;
            }
            int k = "nrtbf\\".indexOf(e);
            if (k < 0) {
                sb.append(c);
            } else {
                sb.append("\n\r\t\b\f\\".charAt(k));
                i++;
            }
        }
        return sb.toString();
    }

    /** Replaces, in place, every control character of sb but tab, newline and return by c. */
    public static void replaceControlChars(StringBuffer sb, char c) {
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (Character.isISOControl(ch) && ch != '\t' && ch != '\n' && ch != '\r') {
                sb.setCharAt(i, c);
            }
        }
    }
}
