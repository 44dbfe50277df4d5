package app.reflect;

/** How a reader transaction ended. */
public enum TransactionResult {
    SUCCESS,
    FAILED
}
