/*
 * Listener contract for session state changes, status reports that return a boolean, establishment
 * and closure, each tied to a ScanDevice or session state.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * Session state listener.
 */
public interface ConnectionOptions {
    void onSessionStateChanged(ScanDevice scanDevice, SessionState sessionIdHex);
    boolean onSessionStatus(ScanDevice scanDevice, int status);
    void onSessionEstablished(ScanDevice scanDevice, SessionState state);
    void onSessionClosed(SessionState sessionId);
}
