/*
 * Converts between strings and UTF-8 bytes; getUTF8Bytes throws on a null string, while
 * getUTF8String maps null to null.
 */
package com.galnovio.unify.util;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back in UTF-8.
 */
public class Utilities {

    public static byte[] getUTF8Bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String getUTF8String(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
