package app.reflect;

/** A request that is retried when the transaction it waited for has finished. */
public interface RetryCallback extends TransactionResult {
}
