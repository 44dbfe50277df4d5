/*
 * Small null-tolerant helpers: a text for a possibly absent connection error, and a null-safe
 * string comparison.
 */
package com.brivono.fs.trframework;

final class TRUtil {
    private TRUtil() { }

    static String describeError(ConnectionError error) {
        return error != null ? error.toString() : "none";
    }

    static boolean stringsEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
