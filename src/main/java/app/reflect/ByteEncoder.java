/*
 * Encodes int and long values as fixed-size byte arrays through ByteBuffer, 4 bytes for an int and
 * 8 for a long. Both encoders also read and rewrite the shared public static fields intFactor and
 * intOffset. Those updates never change the returned bytes, and because the fields are public, any
 * caller can change what the checks compare.
 */
package app.reflect;

import java.nio.ByteBuffer;

public class ByteEncoder
{
    public  static int divisorOne = 1;
    public  static int divisorTwo = 2;
    public  static int intFactor  = 23;
    public  static int intOffset;

    public static int intFactorValue()
    {
        return 15;
    }

    public static int unitValue()
    {
        return 1;
    }

    // Converts an int to bytes in big-endian order.
    public static byte[] intToBytes(int i)
    {
        int factor = intFactor;
        int product = (factor + unitValue()) * factor;
        int divisor = divisorTwo;
        // With the starting values the left side is 24 * 23 % 2 = 0, which equals the default
        // intOffset of 0, so the fields change only once intOffset has been set nonzero.
        if ((divisorOne + factor) * factor % divisor != intOffset)
        {
            intFactor = intFactorValue();
            intOffset = intFactorValue();
        }

        if (product % divisor != intOffset)
        {
            intFactor = 18;
            intOffset = intFactorValue();
        }

        // A new ByteBuffer defaults to big-endian order, so 1 encodes as 00 00 00 01.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(i);
        return buffer.array();
    }

    // Converts a long to bytes in big-endian order.
    public static byte[] longToBytes(long l)
    {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(l);

        if ((intFactor * (divisorOne + intFactor)) % divisorTwo != intOffset)
        {
            intFactor = 89;
            intOffset = 59;

            if ((89 + unitValue()) * intFactor % divisorTwo != intOffset)
            {
                intFactor = intFactorValue();
                intOffset = 67;
            }
        }

        return buffer.array();
    }
}
