/*
 * Holds a callback and an optional ApiException, and reports the result to that callback when
 * asked: a present error means failure, and its absence means success.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class CallbackOutcome implements Response3
{
    private final MobileKeysCallback callback;
    private final ApiException error;

    public CallbackOutcome(MobileKeysCallback callback)
    {
        this(callback, null);
    }

    public CallbackOutcome(MobileKeysCallback callback, ApiException e)
    {
        this.callback = callback;
        this.error = e;
    }

    @Override
    public void reportOutcome()
    {
        if(this.error != null) {
            // The ApiException is turned into a MobileKeysException carrying its error code, cause
            // and error status before it is passed on.
            this.callback.handleMobileKeysTransactionFailed(new MobileKeysException(error.getErrorCode(), error.getCause(), this.error.getErrorStatus()));
        }
        else {
            this.callback.handleMobileKeysTransactionCompleted();
        }

    }

    @Override
    public boolean isSuccess()
    {
        return this.error == null;
    }
}
