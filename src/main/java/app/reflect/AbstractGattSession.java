package app.reflect;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base session that schedules its scan task on a task queue.
 */
public abstract class AbstractGattSession {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractGattSession.class);

    private final Context context;
    private final ServerSettings callback;
    private final TaskQueue connector;
    private final BleConfig stateListener;
    private final Runnable scanRunnable;
    private final Runnable stopRunnable;

    public AbstractGattSession(TaskQueue connector, Context context, ServerSettings callback, BleConfig stateListener) {
        this.connector = connector;
        this.context = context;
        this.callback = callback;
        this.stateListener = stateListener;
        this.scanRunnable = this::isScanAllowed;
        this.stopRunnable = this::isReady;
    }

    public ServerSettings getCallback() {
        return callback;
    }

    public void start() {
        removeScanTasks();
        scheduleScan();
    }

    public abstract void setEnabled(boolean enable);

    public abstract boolean isReady();

    public abstract boolean isScanAllowed();

    public abstract boolean sendMessage(String protocolId, byte[] message);

    public BleConfig getStateListener() {
        return stateListener;
    }

    public void scheduleScan() {
        if (!BleSupportHelper.isBleEnabled(context)) {
            return;
        }
        connector.scheduleTask(scanRunnable, 0L);
    }

    public void removeScanTasks() {
        connector.unscheduleTask(scanRunnable);
        connector.cancelTask(stopRunnable);
    }

    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager) context.getSystemService(StringDecoder.decodeWithThreeKeys("",
                (char) (ThirdKeySource.getKey() ^ 0x4cdef90f),
                (char) (FourthKeySource.getKey() ^ 0xba093ee7),
                (char) (SecondKeySource.getKey() ^ 0x980404ca)));
    }

    public TaskQueue getGatt() {
        return connector;
    }

    public void onScanTimeout() {
        scheduleScan();
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        removeScanTasks();
    }
}
