package app.reflect;

public interface TransactionListener
{
    boolean isFinished();
    void complete();
    void handleResult(TransactionResult result);
}
