/*
 * Runnable that starts the scan session whenever the scanner reports it has not started; otherwise
 * it does nothing.
 */
package app.reflect;

public final class ConnectionCheckTask implements Runnable {
    public final BluetoothModeState manager;

    public ConnectionCheckTask(BluetoothModeState bluetoothModeState) {
        this.manager = bluetoothModeState;
    }

    @Override
    public final void run() {
        if (!this.manager.getScanState().getScanner().isStarted()) {
            this.manager.getScanState().getSession().start();
        }
    }
}
