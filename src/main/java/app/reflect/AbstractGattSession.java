/*
 * Base class for a session that opens and closes a server through tasks on a shared TaskQueue,
 * with subclasses supplying the real open, close, enable and send work. start, onScanTimeout and
 * scheduleScan all end in one path: clear pending server tasks if needed, then queue openServer
 * with no delay, but only while Bluetooth LE is enabled. The queue, context, settings and config
 * are fixed at construction and exposed through getters for subclasses and callers.
 */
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
    /**
     * Both runnables are created once and reused so that the exact instance passed to scheduleTask
     * is the one later passed to unscheduleTask or cancelTask; a fresh method reference on each
     * call need not compare equal.
     */
    private final Runnable openServerTask;
    private final Runnable closeServerTask;

    public AbstractGattSession(TaskQueue connector, Context context, ServerSettings callback, BleConfig stateListener) {
        this.connector = connector;
        this.context = context;
        this.callback = callback;
        this.stateListener = stateListener;
        this.openServerTask = this::openServer;
        this.closeServerTask = this::closeServer;
    }

    public ServerSettings getCallback() {
        return callback;
    }

    public void start() {
        // Clears any queued open or close task before queueing a new open, so repeated start calls
        // leave one pending open rather than piling them up.
        removeServerTasks();
        scheduleScan();
    }

    public abstract void setEnabled(boolean enable);

    public abstract boolean closeServer();

    public abstract boolean openServer();

    public abstract boolean sendMessage(String protocolId, byte[] message);

    public BleConfig getStateListener() {
        return stateListener;
    }

    public void scheduleScan() {
        // When Bluetooth LE is off nothing is queued and nothing here retries; another start or
        // onScanTimeout call is needed to try again.
        if (!BleSupportHelper.isBleEnabled(context)) {
            return;
        }
        connector.scheduleTask(openServerTask, 0L);
    }

    public void removeServerTasks() {
        connector.unscheduleTask(openServerTask);
        // The open task is unscheduled while the close task is cancelled, two different queue
        // calls whose exact difference is defined by TaskQueue.
        connector.cancelTask(closeServerTask);
    }

    public BluetoothManager getBluetoothManager() {
        // The system service name is built at runtime from key-derived characters rather than a
        // literal, and the result is cast to BluetoothManager.
        return (BluetoothManager) context.getSystemService(StringDecoder.decodeWithThreeKeys("",
                (char) (ThirdKeySource.getKey() ^ 0x4cdef90f),
                (char) (FourthKeySource.getKey() ^ 0xba093ee7),
                (char) (SecondKeySource.getKey() ^ 0x980404ca)));
    }

    public TaskQueue getGatt() {
        return connector;
    }

    public void onScanTimeout() {
        // A timeout goes back through scheduleScan, so the Bluetooth LE check runs again before
        // the server is reopened.
        scheduleScan();
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        removeServerTasks();
    }
}
