/*
 * A Runnable that lists the keys again through a new KeyListProvider built on the session factory,
 * then reports to the callback. The callback hears completed when listing returns normally, and
 * failed with an INTERNAL_ERROR MobileKeysException wrapping the cause when any exception is
 * thrown. The listed keys themselves are not kept; only success or failure reaches the callback.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

/** Reads the vault's keys again and tells the callback whether that worked. */
public class KeyRefreshTask2 implements Runnable {
    private final SessionFactory2 sessionFactory;
    private final MobileKeysCallback callback;

    public KeyRefreshTask2(SessionFactory2 sessionFactory, MobileKeysCallback callback) {
        this.sessionFactory = sessionFactory;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            new KeyListProvider(sessionFactory).listKeys();
            callback.handleMobileKeysTransactionCompleted();
        } catch (Exception e) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e));
        }
    }
}
