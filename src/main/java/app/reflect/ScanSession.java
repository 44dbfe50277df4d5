package app.reflect;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner with timeout functionality and filtering.
 */
public class ScanSession extends BleScanner implements VoidCallback<Object> {

    private static final Logger LOG = LoggerFactory.getLogger(ScanSession.class);
    private static final int SCAN_TIMEOUT_MS = 60 * 1000;
    private final DelayedTask2<Object> scanTimer;

    public ScanSession(Context context, TaskQueue taskQueue, ReaderProvider miniTasks, ReaderSession2 scanStateListener) {
        super(context, taskQueue, miniTasks, scanStateListener);
        this.scanTimer = new DelayedTask2<>(taskQueue, this, 60000L);
    }

    @Override
    public boolean startScan() throws SecurityException {
        scanTimer.cancel();
        return super.startScan();
    }

    @Override
    public ScanSettings.Builder createScanSettingsBuilder(int scanMode) {
        return super.createScanSettingsBuilder(scanMode)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    @Override
    public boolean stopScan() {
        scanTimer.reschedule();
        return super.stopScan();
    }

    @Override
    public void restartScan() {
        scanTimer.cancel();
        super.restartScan();
    }

    @Override
    public void onScanResult(Object scanResult) {
        if (!isScanning() && isRestartNeeded()) {
            scheduleRestart();
        }
    }
}
