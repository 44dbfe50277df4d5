/*
 * Writes debug and error entries to the Android log under one tag, prefixed with the caller's
 * simple class name and method.
 */
package com.brivono.fs.trframework;

import android.util.Log;

/** Framework logging, tagged by class and method. */
final class Log2 {
    private static final String TAG = "TRFramework";

    private Log2() { }

    static void debug(Class<?> type, String method, String message) {
        Log.d(TAG, type.getSimpleName() + "." + method + ": " + message);
    }

    static void error(Class<?> type, String method, Throwable error) {
        Log.e(TAG, type.getSimpleName() + "." + method, error);
    }
}
