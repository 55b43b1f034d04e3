/*
 * Converts between Java strings and UTF-8 bytes. The checked UnsupportedEncodingException is
 * rethrown as an unchecked IllegalArgumentException.
 */
package com.obratix.ec.nedis.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class EncodeUtil {

    public static final String UTF8_CSN = StandardCharsets.UTF_8.name();

    public static byte[] toBytes(final String in) {
        try {
            // A null input throws NullPointerException from getBytes.
            return in.getBytes(UTF8_CSN);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("UTF8 decoding is not supported", e);
        }
    }

    public static String toString(final byte[] in) {

        try {
            // Malformed UTF-8 bytes become replacement characters rather than raising an error.
            return new String(in, UTF8_CSN);
        } catch (UnsupportedEncodingException e) {

            throw new IllegalArgumentException("UTF8 encoding is not supported", e);
        }
    }
}
