/*
 * A single process-wide volatile flag: activate() only ever sets it to true, and nothing here
 * clears it.
 */
package app.reflect;

/** Whether the engine found, once per process, that this device can open readers (see FeatureChecker). */
public final class ActivationState {
    public static volatile boolean active;

    private ActivationState() {
    }

    public static void activate() {
        active = true;
    }
}
