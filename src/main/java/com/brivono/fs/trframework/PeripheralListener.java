/*
 * Callback pair that tells its implementer when a peripheral's GATT link opens and closes.
 */
package com.brivono.fs.trframework;

/** Hears a peripheral's GATT connection come up and go down. */
interface PeripheralListener {
    void onConnected(UUPeripheral peripheral);

    /** reason is null when the link closed without an error. */
    void onDisconnected(UUPeripheral peripheral, ConnectionError reason);
}
