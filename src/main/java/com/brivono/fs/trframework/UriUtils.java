/*
 * Both helpers turn provider failures into fallbacks rather than exceptions: readBytes gives null,
 * and getDisplayName gives the Uri's last path segment.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads what a content Uri holds through the app's ContentResolver. */
final class UriUtils {
    private UriUtils() { }

    /** All bytes behind the Uri, or null if it cannot be read. */
    static byte[] readBytes(Context context, Uri uri) {
        // A missing permission on the Uri shows up as a SecurityException and also gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KiB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The display name the provider gives, else the Uri's last path segment. */
    static String getDisplayName(Context context, Uri uri) {
        // Only DISPLAY_NAME is asked for, so it is column 0; an empty cursor or a null value falls
        // through to the last path segment, which is null for a Uri without a path.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getString(0);
        } catch (RuntimeException e) {
            Log2.error(UriUtils.class, "getDisplayName", e);
        }
        return uri.getLastPathSegment();
    }
}
