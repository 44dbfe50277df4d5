/*
 * A single callback that takes any object. ApduCommand2 passes both itself and BLE session reports
 * through it.
 */
package app.reflect;

/** Receives the settings events an endpoint update sends after each command. */
public interface BleSessionHandle {
    void dispatch(Object event);
}
