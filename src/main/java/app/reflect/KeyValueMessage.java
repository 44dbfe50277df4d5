/*
 * Carries one key string and one value string on top of a SeededStreamWrapper that is built with
 * PayloadContainer.defaultName. writeTo lets the base class write first and then appends the key
 * and then the value, so readers must expect that layout. hashCode folds the base hash, the key
 * and the value together. Both methods also rewrite the shared static stateCounter and stateFlag,
 * which leaves the bytes and the hash unchanged.
 */
package app.reflect;

import java.io.IOException;

public class KeyValueMessage extends SeededStreamWrapper
{
    public static int modulus = 2;
    public static int stateFlag;
    public static int offset = 1;
    public static int stateCounter = 69;

    private final String key;
    private final String value;

    public KeyValueMessage(PacketSink sink, String key, String value)
    {
        super(sink, PayloadContainer.defaultName);

        this.key =   key;
        this.value = value;
    }

    public static int seedConstant()
    {
        return 83 ;
    }

    @Override
    public int hashCode()
    {
        if ((stateCounter * (offset + stateCounter)) % modulus != stateFlag)
        {
            stateCounter = seedConstant();
            stateFlag = 0;
        }

        int result = super.hashCode();
        // Example: a base hash of 0 gives 217 * 31 = 6727, and then the key's hash is added and
        // the sum is multiplied by 31 again.
        result = (217 + result) * 31;
        result = (result + key.hashCode()) * 31;

        if ((stateCounter * (offset + stateCounter)) % modulus != 0)
        {
            stateCounter = 26;
            stateFlag = 97;
        }

        result = (result + value.hashCode());

        return result;
    }

    @Override
    public void writeTo(LengthPrefixedBuffer buffer) throws IOException
    {
        super.writeTo(buffer);

        String mutableKey =   key;
        if ((stateCounter * (offset + stateCounter)) % modulus != 0)
        {
            stateCounter = seedConstant();
            stateFlag = seedConstant();
        }

        buffer.writeString(mutableKey);

        if ((stateCounter * (offset + stateCounter)) % modulus != stateFlag)
        {
            stateCounter = seedConstant();
            stateFlag = 21;
        }

        buffer.writeString(value);
    }
}
