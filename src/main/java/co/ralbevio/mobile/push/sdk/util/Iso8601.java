/*
 * Formats and parses UTC timestamps. A new SimpleDateFormat is built on every call, so the static
 * methods never share a formatter between threads.
 */
package co.ralbevio.mobile.push.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates in UTC with milliseconds, e.g. 2024-03-01T10:15:30.250Z.
 */
public class Iso8601 {
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String PATTERN_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat format(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device locale is. The quoted 'Z' is
        // literal text rather than a zone, so the zone has to be set to UTC here.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The date as ISO 8601 text, or null for null. */
    public static String toString(Date date) {
        return date == null ? null : format(PATTERN).format(date);
    }

    /** As toString, but "none" for null; meant for logs. */
    public static String toPrintableString(Date date) {
        return date == null ? "none" : toString(date);
    }

    /** Parses text with or without milliseconds. */
    public static Date toDate(String text) throws ParseException {
        if (text == null) {
            // Null raises ParseException at offset 0 instead of a NullPointerException from parse.
            throw new ParseException("No date", 0);
        }
        try {
            return format(PATTERN).parse(text);
        } catch (ParseException e) {
            // Fallback for text that has seconds but no fraction. If this parse also fails, its
            // ParseException reaches the caller.
            return format(PATTERN_NO_MILLIS).parse(text);
        }
    }
}
