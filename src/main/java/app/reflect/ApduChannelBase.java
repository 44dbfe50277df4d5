/*
 * Declares an abstract channel that sends a byte buffer with an outgoing length and an expected
 * incoming length, plus a factory that picks a concrete channel class by a type byte.
 */
package app.reflect;

public abstract class ApduChannelBase
{
    public static final byte TYPE_TWO = (byte) 2;
    public static final byte TYPE_ONE = (byte) 1;

    public abstract void sendBytes(byte[] buffer, short outLen, short inExpected);
    /**
     * Same arguments as sendBytes, but this variant declares CardException.
     */
    public abstract void sendBytesChecked(byte[] buffer, short outLen, short inExpected) throws CardException;

    /**
     * Type 1 yields ApduChannelOne and type 2 yields ApduChannelTwo; any other byte calls
     * CardException.raise with reason 3, and if that returns, the still-null reader is returned.
     */
    public static final ApduChannelBase create(byte type) throws CardException
    {
        ApduChannelBase reader = null;
        switch (type)
        {
            case TYPE_ONE:
                return new ApduChannelOne();
            case TYPE_TWO:
                return new ApduChannelTwo();
            default:
                CardException.raise((short) 3);
                break;
        }
        return reader;
    }
}
