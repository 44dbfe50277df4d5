/*
 * Receives mode changes as PooledBuffer objects, plus started and start-failed notifications.
 */
package app.reflect;

public interface ModeCallback {
    void onModeChanged(PooledBuffer pooledBuffer);

    void onStarted();

    void onStartFailed();
}
