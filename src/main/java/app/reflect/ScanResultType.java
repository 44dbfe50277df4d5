/*
 * Four decisions, with isIn testing this constant against a list by identity.
 */
package app.reflect;

/** What the opening triggers decided for a scanned reader. */
public enum ScanResultType {
    /** No trigger wants the reader opened. */
    NONE,
    /** Open over the network, falling back to BLE if that fails. */
    OPEN_READER,
    /** Open over the network only. */
    OPEN_NETWORK,
    /** Open over BLE. */
    FINISHED;

    /**
     * Checks the given constants for this one. An empty list returns false, and a null array
     * throws NullPointerException.
     */
    public boolean isIn(ScanResultType... types) {
        for (ScanResultType type : types) {
            if (type == this) {
                return true;
            }
        }
        return false;
    }
}
