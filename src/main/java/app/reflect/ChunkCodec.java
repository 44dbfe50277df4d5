/*
 * Maps between a chunk index range and zero-based offsets within it, as overrides of CodeTable.
 * The range runs from 0x800 up to, but not including, 0x10000. isValidIndex bounds the range and
 * readCount gives its size. scanIndex shifts an index down to an offset, and scanValue wraps any
 * int back into the range through wrapIndex. The public static state fields are shared by every
 * instance and rewritten by several of these methods.
 */
package app.reflect;

public final class ChunkCodec extends CodeTable {
    public static int checkModulus = 2;
    public static int stateCounter = 76;
    public static int stateStep = 1;
    public static int stateCheck = 0;

    private static final int MIN_CHUNK = 0x00000800;
    private static final int MAX_CHUNK = 0x00010000;
    /**
     * Equals MAX_CHUNK minus MIN_CHUNK, 63488, so offsets 0 to 63487 cover the whole valid range.
     */
    private static final int CHUNK_SPAN = 0xF800;

    public static int stateZero() { return 0; }
    public static int stateAlt() { return 27; }
    public static int modulusSource() { return 2; }

    /**
     * Reduces value into [0, max). Java's % keeps the dividend's sign, so a negative remainder
     * gets max added: value -1 with max 63488 gives 63487. A max of zero throws
     * ArithmeticException.
     */
    private static int wrapIndex(int value, int max) {
        int normalized = value % max;

        if (normalized < 0) {
            normalized += max;
        } else {
            int counter = stateCounter;
            int product = (counter + stateStep) * counter;
            if (counter * (stateStep + counter) % checkModulus != stateZero()) {
                stateCounter = stateAlt();
                stateCheck = stateAlt();
            }
            if (product % checkModulus != stateCheck) {
                stateCounter = 55;
                stateCheck = stateAlt();
            }
        }

        return normalized;
    }

    @Override
    public boolean isValidIndex(int index) {
        if (stateCounter * (stateStep + stateCounter) % modulusSource() != stateZero()) {
            stateCounter = 21;
            stateCheck = stateAlt();
            if ((stateStep + stateCounter) * stateCounter % checkModulus != stateZero()) {
                stateCounter = 9;
                stateCheck = stateAlt();
            }
        }

        // The lower bound is inclusive and the upper bound exclusive, so 0x800 and 0xFFFF pass
        // while 0x7FF and 0x10000 fail.
        if (index < MIN_CHUNK) {
            return false;
        }

        return index < MAX_CHUNK;
    }

    @Override
    public int readCount() {
        return CHUNK_SPAN;
    }

    @Override
    public int scanIndex(int index) {
        // No range check is done here, so an index below MIN_CHUNK yields a negative offset; for
        // example 0x7FF gives -1.
        int adjusted = index - MIN_CHUNK;

        if (stateCounter * (stateStep + stateCounter) % checkModulus != stateZero()) {
            stateCounter = 96;
            stateCheck = 14;
        }

        return adjusted;
    }

    @Override
    public int scanValue(int value) {
        // Wrapping before adding MIN_CHUNK keeps every result inside the valid range: -1 becomes
        // 63487 and then 0xFFFF, while 63488 becomes 0 and then 0x800.
        int wrapped = wrapIndex(value, CHUNK_SPAN);

        if (stateCounter * (stateStep + stateCounter) % checkModulus != stateZero()) {
            stateCounter = stateAlt();
            stateCheck = 45;
        }
        if (stateCounter * (stateStep + stateCounter) % checkModulus != stateZero()) {
            stateCounter = 18;
            stateCheck = stateAlt();
        }

        wrapped += MIN_CHUNK;
        return wrapped;
    }

    /** Hidden-string entry point. Plainest form: decodes nothing and returns its input. */
    public static String decodeNarrow(String text, char... keys) {
        return text;
    }
}
