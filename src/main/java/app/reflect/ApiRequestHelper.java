/*
 * Throttles key refresh requests and, when one is allowed, submits a KeyRefreshTask2 to the task
 * runner. A request made within five seconds of the last submit is dropped. Otherwise the listener
 * decides: if it reports finished, the task is submitted at once; if not, the helper passes itself
 * to the listener as the callback. onRetry submits the task and then tells the listener to
 * complete, and retry runs the dispatch again.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiRequestHelper implements RetryCallback, MobileKeysCallback
{
    private static final Logger logger = LoggerFactory.getLogger(ApiRequestHelper.class);
    private static final long MIN_INTERVAL_MS = 5000L;

    private final SessionFactory2 sessionFactory;
    private final TaskRunner taskRunner;
    private final TransactionListener listener;
    /**
     * Stays zero until the first submit, so with the system clock the first request always passes.
     */
    private long lastRequestMs = 0L;

    public ApiRequestHelper(TaskRunner runner, TransactionListener listener, SessionFactory2 factory)
    {
        this.taskRunner = runner;
        this.listener = listener;
        this.sessionFactory = factory;
    }

    public void requestRefresh()
    {
        if (isThrottled())
        {
            return;
        }
        dispatch();
    }

    public long now()
    {
        return System.currentTimeMillis();
    }

    private boolean isThrottled()
    {
        // Example: a submit at 10000 and a request at 13000 give 3000, which is below 5000, so the
        // request is dropped.
        long elapsedMs = now() - lastRequestMs;
        return elapsedMs < MIN_INTERVAL_MS;
    }

    private void dispatch()
    {
        if (listener.isFinished())
        {
            refreshKeys();
        }
        else
        {
            listener.handleResult(this);
        }
    }

    private void refreshKeys()
    {
        try
        {
            // Stamped before submitting, and reset to zero on failure so that a request right
            // after is not throttled.
            lastRequestMs = now();
            KeyRefreshTask2 task = new KeyRefreshTask2(sessionFactory, this);
            taskRunner.submit(task);
        }
        catch (Exception e)
        {
            lastRequestMs = 0L;
        }
    }

    @Override
    public void handleMobileKeysTransactionCompleted()
    {
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException exception)
    {
    }

    @Override
    public void onRetry()
    {
        refreshKeys();
        listener.complete();
    }

    public void retry()
    {
        dispatch();
    }
}
