/*
 * Starts and stops the scanning service through static helpers. The service component is enabled
 * in the package manager before each start and disabled after each stop, so it can only be started
 * between those calls.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.reflect.ForegroundScanService;

import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

/** The scanning service the reader controller starts and stops; its scanning body is ForegroundScanService. */
public class BleScanService extends ForegroundScanService {
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String EXTRA_STOP = "stop";

    public static void startScanning(Context context) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        context.startService(new Intent(context, BleScanService.class));
    }

    public static void startForegroundScanning(Context context, Notification notification) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        // The notification travels in the intent under EXTRA_NOTIFICATION; Android expects a
        // service started this way to call startForeground soon after it starts.
        context.startForegroundService(new Intent(context, BleScanService.class).putExtra(EXTRA_NOTIFICATION, notification));
    }

    public static void stopScanning(Context context) {
        // The service is stopped before its component is disabled, so the stop request still
        // reaches an enabled service.
        context.stopService(new Intent(context, BleScanService.class));
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, false);
    }
}
