/*
 * Runnable that tears down a BleSessionController, reading and changing its state only through
 * that controller's static accessors. A run made while the session is live only parks its
 * completion; a later run, once the session key is gone, finishes the teardown and fires what was
 * parked.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Disposes the listener and the Bluetooth state receiver. While the current session is still
 * known, the completion is kept as pending action; otherwise scanning is stopped, the advertiser
 * released and the pending action or the completion is run.
 */
public final class TeardownRunner implements Runnable {
    public final BleSessionController controller;

    public final Function0<Unit> completion;

    public TeardownRunner( BleSessionController controller, Function0<Unit> completion) {
        this.controller = controller;
        this.completion = completion;
    }

    @Override
    public final void run() {
        // Both receivers are unregistered on every run, before either branch, and each is skipped
        // when null.
        ConnectivityReceiver listener = BleSessionController.getConnectivityReceiver( this.controller);
        if( listener != null) {
            listener.unregister();
        }

        BluetoothStateChangeReceiver receiver = BleSessionController.getBluetoothReceiver( this.controller);
        if( receiver != null) {
            receiver.unRegister();
        }

        BleSessionController.PeripheralConnection connection = BleSessionController.getCurrentSession( this.controller);
        // The session counts as live only while its key is still in the controller's session key
        // set.
        if( connection != null && BleSessionController.getSessionKeys( this.controller).contains( connection.getSessionKey() )) {
            if( BleSessionController.isPendingConnect( this.controller) ) {
                BleSessionController.getLog( this.controller );
                // A completion is already parked, so this run's completion is dropped and the
                // earlier one kept.
                return;
            }

            BleSessionController.getLog( this.controller);
            BleSessionController.setPendingConnect( this.controller, true);
            BleSessionController.setPendingAction( this.controller, this.completion);
        } else {
            if( BleSessionController.getBleScanner( this.controller) != null) {
                BleSessionController.getBleScannerOrThrow( this.controller).stopScanning();
            }

            BleSessionController.getLog( this.controller);
            AbstractGattSession session = BleSessionController.getAdvertiserOrThrow( this.controller);
            if(session != null) {
                session.release();
                BleSessionController.setAdvertiser( this.controller, null);
            }

            // A parked action wins over this run's completion. Example: a first run with a live
            // session parks completion A; a second run after the key is gone invokes A, and its
            // own completion B is not called.
            Function0 pendingAction = BleSessionController.getPendingAction( this.controller);
            if( pendingAction != null) {
                pendingAction.invoke();
            } else {
                Function0 fallback = this.completion;
                if( fallback != null) {
                    Unit unit = (Unit) fallback.invoke();
                }
            }

            // Both flags are reset only after the callbacks, so an action that is invoked still
            // sees the old flag values.
            BleSessionController.setStopPending( this.controller, false);
            BleSessionController.setPendingConnect( this.controller, false);
        }
    }
}
