package app.reflect;

public interface TransactionListener
{
    boolean isFinished();
    void complete();
    void handleResult(TransactionResult result);

    /** How long the current session has run, in milliseconds. */
    long getSessionDuration();
}
