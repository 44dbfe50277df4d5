/*
 * Runnable that either defers the connect or tears down the scan. When the mode state is held by
 * this manager, it records scanning and stores the completion callback. Otherwise it resets the
 * session, destroys the BLE channel, stops the scanner and timer, and runs the completion
 * callbacks before marking the session inactive.
 */
package app.reflect;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReaderConnectTask implements Runnable {
    public final BluetoothModeState manager;
    public final Function0 onComplete;

    public ReaderConnectTask(BluetoothModeState bluetoothModeState, Function0 function0) {
        this.manager = bluetoothModeState;
        this.onComplete = function0;
    }

    @Override
    public final void run() {
        // While held, nothing is torn down; the stored callback is left for a later run to invoke.
        if (BluetoothModeState.stateOf(this.manager).isHeldBy(this.manager)) {
            BluetoothModeState.getLogger(this.manager);
            BluetoothModeState.setScanning(this.manager, true);
            BluetoothModeState.setCallback(this.manager, this.onComplete);
            return;
        }
        this.manager.getScanState().getSession().begin();
        BluetoothModeState.getLogger(this.manager);
        BluetoothModeState.ScanState it = this.manager.getScanState();
        it.setReady(true);
        it.getBleChannel().destroy();
        ScanSession session = it.getSession();
        session.reset();
        it.getScanner().stop();
        it.getTimer().cancel();
        BluetoothModeState.getEventLog(this.manager).log(null);
        // Reads the callback saved by the deferred branch of an earlier run, which may be null.
        Function0 callback = BluetoothModeState.getCallback(this.manager);
        // The task's own completion only runs when no stored callback produced a result
        if (callback == null || ((Unit) callback.invoke()) == null) {
            Function0 function0 = this.onComplete;
            if (function0 != null) {
                Unit unit = (Unit) function0.invoke();
            }
        }
        // Runs after the callbacks, so they still see the session as active.
        this.manager.getScanState().getSession().setActive(false);
    }
}
