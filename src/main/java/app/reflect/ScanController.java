/*
 * Base for a Bluetooth scanner whose subclasses supply the readiness, start, stop and teardown
 * hooks, while this class runs them through a TaskQueue. Starting goes through startTask:
 * scheduleStart queues it, and each run either reports onStarted to the ModeCallback or queues
 * itself again, so it retries until startScan succeeds or cancelScheduled removes it. Bluetooth on
 * and off events from the state receiver queue or cancel that task. modeActive is shared by both
 * tasks and the static accessors; suspended only decides whether resume restarts.
 */
package app.reflect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ScanController implements BluetoothStateChangeReceiver.BluetoothStateChangedListener {
    private static final Logger LOG = LoggerFactory.getLogger(ScanController.class);

    /**
     * Retry delay in milliseconds, used after Bluetooth comes back on, by scheduleDelayedStart,
     * and when a start fails while the BLE permission is granted.
     */
    public static final long DELAY_MS = 1000;
    public final Context context;
    public final ScanConfiguration config;
    private final ModeCallback callback;
    /**
     * Set from startScan's result, cleared by stopTask, and writable from outside through
     * setModeActive.
     */
    private boolean modeActive = false;
    private boolean suspended = false;
    public final TaskQueue handler;
    public final Runnable startTask;
    public final Runnable stopTask;
    private final BluetoothStateChangeReceiver stateReceiver;

    public ScanController(Context context, TaskQueue handler, ModeCallback callback, ScanConfiguration config) {
        this.context = context;
        this.handler = handler;
        this.config = config;
        this.callback = callback;
        this.startTask = new StartTask();
        this.stopTask = new StopTask();
        // The receiver is only created here; registerReceiver registers it, and stop or destroy
        // unregisters it.
        this.stateReceiver = new BluetoothStateChangeReceiver(this, context);
    }

    private final class StopTask implements Runnable {
        @Override
        public void run() {
            try {
                stopScan();
            } catch (Exception e) {
                getLogger();
            }
            // Cleared even when stopScan threw, and onStartFailed is reported in every case.
            modeActive = false;
            callback.onStartFailed();
        }
    }

    private final class StartTask implements Runnable {
        @Override
        public void run() {
            if (isReady()) {
                getLogger();
                // When isReady is false, modeActive keeps its earlier value, so a controller that
                // is already active reports onStarted again.
                modeActive = startScan();
            }

            if (modeActive) {
                callback.onStarted();
            } else {
                boolean hasBlePermission = BleSupportHelper.hasBlePermission(context, config.bluetoothMode());
                getLogger();
                // Retry later when the permission is missing
                scheduleStart(hasBlePermission ? DELAY_MS : 10000);
            }
        }
    }

    public static Logger getLogger() {
        return LOG;
    }

    /**
     * Stores the flag on the given controller and returns that same value unchanged.
     */
    public static boolean setModeActive(ScanController scanController, boolean isInternallyStopped) {
        scanController.modeActive = isInternallyStopped;
        return isInternallyStopped;
    }

    public static ModeCallback getCallback(ScanController scanController) {
        return scanController.callback;
    }

    public static boolean readModeActive(ScanController scanController) {
        return scanController.modeActive;
    }

    @Override
    public void onBluetoothDisabled() {
        cancelScheduled();
    }

    @Override
    public void onBluetoothEnabled() {
        scheduleStart(DELAY_MS);
    }

    public boolean isBleEnabled() {
        return (BleSupportHelper.isBleEnabled(context));
    }

    public final void scheduleStart(long delay) {
        this.handler.scheduleTask(startTask, delay);
    }

    public abstract boolean isReady();

    public abstract boolean stopScan();

    /**
     * Pending tasks are cleared before the immediate start is queued; while suspended, nothing new
     * is queued until a later resume after setSuspended(false).
     */
    public void resume() {
        cancelScheduled();
        if (!suspended) {
            scheduleStart(0L);
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(StringDecoder.decode("",
                (char) (CharKeyA.getConstantC() ^ 0xaa9955a1),
                (char) (ConstantSourceA.getConstantD() ^ 0x980404fc),
                (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)));
        return bluetoothManager.getAdapter();
    }

    public void requestStart() {
        scheduleStart(0L);
    }

    public void start() {
        requestStart();
    }

    /** No reader in range: the scan goes on as it is. */
    public void onNoReadersInRange() {
    }

    /**
     * The subclass hook runs before the receiver is unregistered and the scan stopped; the result
     * of stopScan is ignored.
     */
    public final void stop() {
        onStop();
        this.stateReceiver.unRegister();
        stopScan();
    }

    public abstract void onDestroy();

    public boolean isSuspended() {
        return this.suspended;
    }

    public void dispatchMode(PooledBuffer pooledBuffer) {
        this.callback.onModeChanged(pooledBuffer);
    }

    public void scheduleDelayedStart() {
        scheduleStart(DELAY_MS);
    }

    public abstract boolean startScan();

    /**
     * Same order as stop, but with the onDestroy hook.
     */
    public final void destroy() {
        onDestroy();
        this.stateReceiver.unRegister();
        stopScan();
    }

    public abstract void onStop();

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Removes both the queued start and any queued stop, which onBluetoothDisabled relies on to
     * halt retries.
     */
    public void cancelScheduled() {
        this.handler.cancelTask(this.startTask);
        this.handler.removeTask(stopTask);
    }

    public void registerReceiver() {
        this.stateReceiver.register();
    }

    public boolean isModeActive() {
        return this.modeActive;
    }
}
