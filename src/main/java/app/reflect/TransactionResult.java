/*
 * Has one method, onRetry, which takes no arguments and returns nothing.
 */
package app.reflect;

/**
 * A request a {@link TransactionListener} holds while its transaction runs: it is retried
 * ({@link #onRetry}) once the transaction has finished.
 */
public interface TransactionResult {
    void onRetry();
}
