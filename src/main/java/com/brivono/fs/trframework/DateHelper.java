/*
 * Formats and parses dates with SimpleDateFormat: local time with milliseconds for logs, and
 * second-precision UTC text with no zone suffix for server exchange, where parse and format share
 * one pattern.
 */
package com.brivono.fs.trframework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date text: local timestamps for logs, UTC ISO-8601 text for the server. */
final class DateHelper {
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private DateHelper() { }

    static String formatDate(Date date, String pattern, TimeZone timeZone) {
        // A new SimpleDateFormat per call, since its instances are not thread-safe; Locale.US
        // keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    static String formatTimestamp(long timestamp) {
        return formatDate(new Date(timestamp), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());
    }

    static String formatServerDate(Long timestamp) {
        // A null timestamp gives null instead of throwing, so optional dates pass through.
        return timestamp != null ? formatDate(new Date(timestamp), SERVER_PATTERN, TimeZone.getTimeZone("UTC")) : null;
    }

    /**
     * Reads the text as UTC; parse stops once the pattern is matched, so trailing text such as
     * fractional seconds is ignored, while text that does not fit gives null.
     */
    static Long parseServerDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
