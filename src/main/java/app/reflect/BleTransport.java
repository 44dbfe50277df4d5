package app.reflect;

import com.assaabloy.mobilekeys.api.ble.Device;

/**
 * Operations a BLE link offers: readiness, connection and close checks, device matching, sending
 * and reading bytes, setting state, and release.
 */
public interface BleTransport {   boolean isReady();

    boolean isConnected();

    boolean canHandle(Device uuid);

    void disconnect();

    void send(byte[] data);

    byte[] read();

    void setState(int state);

    boolean isClosed();

    void release();
}
