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
    public final PeripheralHandler controller;

    public final Function0<Unit> completion;

    public TeardownRunner( PeripheralHandler controller, Function0<Unit> completion) {
        this.controller = controller;
        this.completion = completion;
    }

    @Override
    public final void run() {
        ConnectivityReceiver listener = PeripheralHandler.getListener( this.controller);
        if( listener != null) {
            listener.dispose();
        }

        BluetoothStateChangeReceiver receiver = PeripheralHandler.getBluetoothReceiver( this.controller);
        if( receiver != null) {
            receiver.unRegister();
        }

        PeripheralHandler.PeripheralConnection connection = PeripheralHandler.getCurrentSession( this.controller);
        if( connection != null && PeripheralHandler.getSessionKeys( this.controller).contains( connection.getSessionKey() )) {
            if( PeripheralHandler.isPendingConnect( this.controller) ) {
                PeripheralHandler.getLog( this.controller );
                return;
            }

            PeripheralHandler.getLog( this.controller);
            PeripheralHandler.setActive( this.controller, true);
            PeripheralHandler.setPendingAction( this.controller, this.completion);
        } else {
            if( PeripheralHandler.getBleScanner( this.controller) != null) {
                PeripheralHandler.getBleScannerOrThrow( this.controller).stopScanning();
            }

            PeripheralHandler.getLog( this.controller);
            AbstractGattSession session = PeripheralHandler.getAdvertiserOrThrow( this.controller);
            if(session != null) {
                session.release();
                PeripheralHandler.setAdvertiser( this.controller, null);
            }

            Function0 pendingAction = PeripheralHandler.getPendingAction( this.controller);
            if( pendingAction != null) {
                pendingAction.invoke();
            } else {
                Function0 fallback = this.completion;
                if( fallback != null) {
                    Unit unit = (Unit) fallback.invoke();
                }
            }

            PeripheralHandler.setStarted( this.controller, false);
            PeripheralHandler.setPendingConnect( this.controller, false);
        }
    }
}
