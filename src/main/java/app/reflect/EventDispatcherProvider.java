/*
 * The default session handle is the same ErrorReporter, so implementers supply only
 * getEventDispatcher.
 */
package app.reflect;

/** Gives the engine's analytics hub, which also receives the settings events of endpoint updates. */
public interface EventDispatcherProvider {
    ErrorReporter getEventDispatcher();

    default BleSessionHandle getSessionHandle() {
        return getEventDispatcher();
    }
}
