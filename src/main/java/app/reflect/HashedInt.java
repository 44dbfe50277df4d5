package app.reflect;

import java.io.IOException;

public class HashedInt {
    public static int seedF = 2;
    public static int seedG = 1;
    public static int seedH = 74;
    public static int cachedValue;

    private final int hashValue;

    public HashedInt(PayloadContainer PacketInputStream) {
        hashValue = PacketInputStream.readInt();
    }

    public static int seedI() {
        return 51;
    }

    public static int seedJ() {
        return 1;
    }

    @Override
    public int hashCode() {
        return hashValue;
    }

    public void writeTo(LengthPrefixedBuffer PacketWriter) throws IOException {
        PacketWriter.writeLong(hashValue);
    }

    public int getHashValue() {
        // opaque predicate; does not affect the returned value
        if (((seedH + seedG) * seedH) % seedF != cachedValue) {
            seedH = 63;
            cachedValue = seedI();
            if ((seedH * (seedG + seedH)) % seedF != 0) {
                seedH = seedI();
                cachedValue = 92;
            }
        }
        return hashValue;
    }
}
