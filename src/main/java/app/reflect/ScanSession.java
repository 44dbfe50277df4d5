/*
 * Scanner built on ScanEntry that adds a 60-second timer and aggressive, all-matches filter
 * settings. Stopping a scan arms the timer, while starting or restarting one cancels it. When the
 * timer fires, a delayed start is scheduled only if no scan is running and the mode is still
 * active. begin, reset, setActive and finish map session events onto ScanEntry's suspend, cancel
 * and stop calls.
 */
package app.reflect;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner with timeout functionality and filtering.
 */
public class ScanSession extends ScanEntry implements TaskCallback<Object> {

    private static final Logger LOG = LoggerFactory.getLogger(ScanSession.class);
    /**
     * 60 * 1000 = 60000 ms of idle time after a stop before onTaskRun checks whether to start
     * again.
     */
    private static final int SCAN_TIMEOUT_MS = 60 * 1000;
    private final DelayedTask2<Object> scanTimer;

    public ScanSession(Context context, TaskQueue taskQueue, ModeCallback callback, ScanConfiguration configuration) {
        super(context, taskQueue, callback, configuration);
        this.scanTimer = new DelayedTask2<>(taskQueue, this, SCAN_TIMEOUT_MS);
    }

    @Override
    public boolean startScan() throws SecurityException {
        // Cancels a pending timeout first so it cannot fire while a scan is already running.
        scanTimer.cancel();
        return super.startScan();
    }

    @Override
    public ScanSettings.Builder settingsBuilder(int scanMode) {
        // Aggressive matching together with all-matches callbacks reports every matching
        // advertisement, not only the first or the last one.
        return super.settingsBuilder(scanMode)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    /** Holds the scan while the central session is taken down. */
    public void begin() {
        setSuspended(true);
    }

    public void reset() {
        cancelScheduled();
    }

    public void setActive(boolean active) {
        // Inverts the flag: setActive(false) suspends scanning and setActive(true) lifts the
        // suspension.
        setSuspended(!active);
    }

    public void finish() {
        stop();
    }

    @Override
    public boolean stopScan() {
        // Re-arms the timer on every stop, so a stop 10 s after a previous stop pushes the wakeup
        // out to 60 s from the latest stop.
        scanTimer.reschedule();
        return super.stopScan();
    }

    @Override
    public void restartScan() {
        scanTimer.cancel();
        super.restartScan();
    }

    @Override
    public void onTaskRun(Object scanResult) {
        // Both checks are needed: a scan may already have been restarted, or the mode may have
        // been deactivated while the timer ran.
        if (!isScanning() && isModeActive()) {
            scheduleDelayedStart();
        }
    }
}
