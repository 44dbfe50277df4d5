/*
 * Base mapping between values and indexes in which every lookup answers 0 and no index is valid.
 */
package app.reflect;

/**
 * Base of the code tables of the decoder family. Plainest form: it holds no table and maps nothing.
 */
public abstract class CodeMapper {
    private static final CodeMapper NONE = new CodeMapper() { };

    /**
     * Ignores the code and always returns the one shared NONE instance.
     */
    public static CodeMapper select(int code) {
        return NONE;
    }

    public int scanIndex(int value) {
        return 0;
    }

    public int scanValue(int index) {
        return 0;
    }

    public int readCount() {
        return 0;
    }

    public boolean isValidIndex(int index) {
        return false;
    }
}
