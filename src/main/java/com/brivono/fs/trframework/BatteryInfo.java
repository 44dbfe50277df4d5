/*
 * Builds short text for log lines: the manufacturer and model from Build, and the battery level
 * with charging state from the last battery broadcast. Neither method keeps state.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.util.Locale;

/** The phone's name and battery state, for log lines. */
final class BatteryInfo {
    private BatteryInfo() { }

    static String getDeviceName(Context context) {
        // The context is not used; the name comes only from Build.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** "<percent>%" plus ", charging" while plugged in; "unknown" when the system gives no battery state. */
    static String getBatteryStatus(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing, so nothing needs unregistering; a null context yields "unknown".
        Intent battery = context != null ? context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) : null;
        if (battery == null) return "unknown";
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Example: level 45 on scale 50 gives 90%. A missing level or a scale of zero or less
        // gives -1.
        int percent = scale > 0 && level >= 0 ? level * 100 / scale : -1;
        // Any non-zero plug type counts as charging.
        return String.format(Locale.US, "%d%%%s", percent, plugged != 0 ? ", charging" : "");
    }
}
