/*
 * Process-wide flag that markInitialized sets; nothing in this class resets it.
 */
package app.reflect;

public class InitState
{
    private InitState() {}

    public static boolean initialized = false;

    public static void markInitialized()
    {
        InitState.initialized = true;
    }
}
