package app.reflect;

public interface ScanListener {
    void onGattConnected(ScanDevice scanDevice);

    void onGattDisconnected(ScanDevice scanDevice);

    void onGattError(ScanDevice scanDevice);
}
