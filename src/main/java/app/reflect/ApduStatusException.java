/*
 * Exception carrying a short reason code that is handed to the Reader2 superclass, with named
 * codes one to six and a static helper that builds and throws it.
 */
package app.reflect;

public class ApduStatusException extends Reader2
{
    public static final short CODE_FOUR = 4;
    public static final short CODE_TWO = 2;
    public static final short CODE_SIX = 6;
    public static final short CODE_THREE = 3;
    public static final short CODE_ONE = 1;
    public static final short CODE_FIVE = 5;

    public ApduStatusException(short reason)
    {
        super(reason);
    }

    /**
     * Never returns normally, so a failure can be signalled in one call.
     */
    public static void raise(short reason) throws ApduStatusException
    {
        throw new ApduStatusException(reason);
    }
}
