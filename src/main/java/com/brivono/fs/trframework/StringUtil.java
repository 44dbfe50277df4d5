/*
 * Small static helpers that treat null as empty or as a given default.
 */
package com.brivono.fs.trframework;

/** Null-safe string and number helpers. */
final class StringUtil {
    private StringUtil() { }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    static String nonNull(String s) {
        return s != null ? s : "";
    }

    static long nonNull(Long value) {
        return value != null ? value : 0L;
    }

    static Long parseLong(String s, int radix, Long def) {
        try {
            // The text is trimmed first; example: " ff " with radix 16 gives 255, while null or
            // "zz" gives def.
            return s != null ? Long.parseLong(s.trim(), radix) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
