/*
 * Runnable that tries the network-reader path first and falls back to opening the reader with the
 * given opening type only when shouldOpen is set.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

public final class OpenReaderTask2 implements Runnable {
    public final BluetoothModeState connector;
    public final boolean shouldOpen;
    public final Reader reader;
    public final OpeningType openingType;

    public OpenReaderTask2(BluetoothModeState bluetoothModeState, boolean z, Reader reader, OpeningType openingType) {
        this.connector = bluetoothModeState;
        this.shouldOpen = z;
        this.reader = reader;
        this.openingType = openingType;
    }

    @Override
    public final void run() {
        // openNetworkReader runs on every call regardless of shouldOpen; when it returns true,
        // open() is skipped.
        if (!BluetoothModeState.openNetworkReader(this.connector, this.reader) && this.shouldOpen) {
            this.connector.open(this.reader, this.openingType);
        }
    }
}
