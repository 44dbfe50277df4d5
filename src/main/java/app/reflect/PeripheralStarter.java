/*
 * A Runnable that moves the TaskScheduler from central to peripheral mode, re-checking the device
 * conditions each time it runs.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;

/**
 * Switches to peripheral mode when NFC HCE is off, BLE is on and the central handler is available.
 */
public final class PeripheralStarter implements Runnable {
    public final TaskScheduler controller;

    public PeripheralStarter(TaskScheduler connectionManager) {
        this.controller = connectionManager;
    }

    @Override
    public final void run() {
        if( !NfcSupportHelper.isNfcHceEnabled( TaskScheduler.getContext( controller) ) ) {
            if( BleSupportHelper.isBleEnabled( TaskScheduler.getContext( controller) ) ) {
                // The checked getter is tested for null before the unchecked getter is used to ask
                // isAvailable.
                if( TaskScheduler.getCentralHandlerChecked( controller) != null
                        && TaskScheduler.getCentralHandler( controller).isAvailable() ) {
                    // Peripheral is applied first and central stopped second; if any of the three
                    // checks fails, neither call is made and the current mode stays as it is.
                    controller.applyMode(BluetoothMode.PERIPHERAL);
                    controller.stopMode(BluetoothMode.CENTRAL, false);
                }
            }
        }
    }
}
