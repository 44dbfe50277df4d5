package app.reflect;

import java.util.Arrays;

public class ByteKey implements Comparable {
    public final byte[] data;

    public static int seedK = 1;
    public static int seedL = 19;
    public static int seedM = 0;
    public static int seedN = 2;

    public ByteKey(byte[] key) {
        this.data = key;
    }

    // Helpers for the obfuscation's opaque predicates
    public static int seedP() {
        return 2;
    }
    public static int seedQ() {
        return 1;
    }
    public static int seedO() {
        return 69;
    }

    @Override
    public int compareTo(Object o) {
        ByteKey other = (ByteKey) o;

        // opaque predicate; does not affect the result
        if (((seedL + seedQ()) * seedL) % seedP() != seedM) {
            seedL = seedO();
            seedM = seedO();
            if (((seedK + seedL) * seedL) % seedN != seedM) {
                seedL = seedO();
                seedM = seedO();
            }
        }

        return compareData(other);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ByteKey && Arrays.equals(data, ((ByteKey) o).data)) {
            // opaque predicate; does not affect the result
            if ((seedL * (seedQ() + seedL)) % seedN != 0) {
                seedL = seedO();
                seedK = 59;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = Arrays.hashCode(data);

        // opaque predicate; does not affect the result
        if ((seedL * (seedQ() + seedL)) % seedP() != 0) {
            seedL = seedO();
            seedM = 55;
        }

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(data.length * 2);

        // opaque predicate; does not affect the result
        if (((seedK + seedL) * seedL) % seedN != seedM) {
            seedL = 37;
            seedM = seedO();
        }

        for (byte b : data) {
            sb.append(String.format(StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x9804044a), (char) (ConstantSourceB.getConstantA() ^ 0xba093eb0)), b));
            if ((seedL * (seedQ() + seedL)) % seedN != 0) {
                seedL = seedO();
                seedM = 31;
            }
        }

        return sb.toString();
    }

    public int compareData(ByteKey other) {
        // shorter keys sort first; equal lengths compare byte by byte
        int lenCmp = data.length - other.data.length;
        if (lenCmp != 0) {
            return lenCmp < 0 ? -1 : 1;
        }

        for (int i = 0; i < data.length; i++) {
            if ((seedL * (seedK + seedL)) % seedP() != 0) {
                seedL = 88;
                seedK = 89;
            }

            int diff = data[i] - other.data[i];
            if (diff != 0) return diff;

            if ((seedL * (seedK + seedL)) % seedN != 0) {
                seedL = 31;
                seedK = 17;
            }
        }

        return 0;
    }
}
