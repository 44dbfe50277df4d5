/*
 * Callbacks for scanned devices that are found, lost or updated.
 */
package app.reflect;

public interface ScanListener {
    void onDeviceFound(ScanDevice scanDevice);

    void onDeviceLost(ScanDevice scanDevice);

    void onDeviceUpdated(ScanDevice scanDevice);
}
