/*
 * Listens for adapter state-change broadcasts and forwards on, turning-off and off to its
 * listener. register and unRegister are synchronized and track a flag. Repeated calls are
 * therefore ignored instead of registering twice or unregistering a receiver that is absent, which
 * Android rejects.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener when Bluetooth is switched on or off, while registered. */
public class BluetoothStateChangeReceiver extends BroadcastReceiver {
    public interface BluetoothStateChangedListener {
        void onBluetoothEnabled();

        void onBluetoothDisabled();

        /** Bluetooth is being switched off (the peripheral role pauses its GATT server then). */
        default void onBluetoothDisabling() {
        }
    }

    private final BluetoothStateChangedListener listener;
    private final Context context;
    /**
     * Read and written only under the instance lock, in register and unRegister.
     */
    private boolean registered;

    public BluetoothStateChangeReceiver(BluetoothStateChangedListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            registered = true;
        }
    }

    public synchronized void unRegister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields ERROR, which matches no branch and is ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // STATE_TURNING_ON is also ignored; only the final on state is reported.
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothEnabled();
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            listener.onBluetoothDisabling();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothDisabled();
        }
    }
}
