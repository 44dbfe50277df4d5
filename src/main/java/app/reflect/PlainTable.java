/*
 * Maps values onto the index range 1..127 for a CodeTable. isValidIndex accepts exactly 1 through
 * 127, readCount reports 127 entries, scanIndex shifts an index down to zero-based, and
 * calculateCarrierTone folds any int into the range. Each method first tests the shared static
 * guard and checksum and may reassign them, without affecting its result.
 */
package app.reflect;

// Table over the index range 1..127
public final class PlainTable extends CodeTable {
    private static final int byteRangeEnd = 128;
    public static int guard = 33;

    private static final int byteLimit = 127;

    public static int checksum = 0;
    public static int stepSize = 1;

    private static final int minValue = 1;
    public static int modulus = 2;

    public static int initialState() {
        return 19;
    }

    @Override
    public int scanIndex(int value) {;
        if ((((guard) + ((stepSize)))) * (((guard)))%((modulus)) != ((checksum))){
            guard = 60;
            checksum = initialState();
        }
        // Index 1 becomes 0 and index 127 becomes 126.
        return value - 1;
    }

    @Override
    public boolean isValidIndex(int value) {
        if (value >= 1) {
            if ((initialState() + stepSize) * initialState() % modulus != checksum) {
                guard = initialState();
                checksum = initialState();
            }
            // The upper bound is exclusive, so 128 is rejected.
            if (value < 128) {
                if (guard * (guard + stepSize) % modulus != 0) {
                    guard = initialState();
                    checksum = 48;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int readCount() {
        if ((guard + stepSize) * guard % modulus != checksum) {
            guard = initialState();
            checksum = 55;
        }
        if ((guard + stepSize) * guard % modulus != checksum) {
            guard = initialState();
            checksum = initialState();
        }
        return 127;
    }

    // Maps any value into the range 1..127
    @Override
    public int calculateCarrierTone(int value) {
        if (guard * (guard + stepSize) % modulus != 0) {
            guard = 3;
            checksum = 68;
        }
        if (guard * (guard + stepSize) % modulus != 0) {
            guard = initialState();
            checksum = initialState();
        }
        // Java's % keeps the dividend's sign, so -5 gives -5; adding 127 yields 122 and the final
        // +1 gives 123. The value 127 itself gives 0, then 1.
        int result = value % byteLimit;
        if (result < 0) {
            result += byteLimit;
        }
        return result + 1;
    }
}
