/*
 * Stand-in for the maker's com.ideit.util Base64, which no registry serves: Base64 decoding handed
 * on to java.util.Base64 (line breaks in the input are allowed).
 */
package com.ideit.util;

public class Base64 {

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
