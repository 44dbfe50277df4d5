/*
 * Submits one background job that runs ReadbackNotifier on the storage and then clears the
 * volatile pending flag. checkPendingReadback submits again only while that flag is still set. The
 * job returns a CallbackOutcome whose callback ignores both completion and failure.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

/** Runs the readback of the keys that have a readback URL, in the background; a failed one runs again at the next check. */
public class ReadbackScheduler {
    private final TaskExecutor executor;
    private final SettingsStore2 settings;
    private final SessionFactory2 storage;
    private volatile boolean pending;

    public ReadbackScheduler(TaskExecutor executor, SettingsStore2 settings, SessionFactory2 storage) {
        this.executor = executor;
        this.settings = settings;
        this.storage = storage;
    }

    public void scheduleReadback() {
        // Set before submission, so a check made during the run sees work outstanding. If
        // notifyReadback throws, the line clearing the flag is skipped and the next check
        // schedules the readback again. A check during a run that later succeeds can also submit a
        // second job.
        pending = true;
        executor.submitAsync(() -> {
            new ReadbackNotifier(storage).notifyReadback();
            pending = false;
            return new CallbackOutcome(new MobileKeysCallback() {
                @Override
                public void handleMobileKeysTransactionCompleted() {
                }

                @Override
                public void handleMobileKeysTransactionFailed(MobileKeysException exception) {
                }
            });
        });
    }

    public void checkPendingReadback() {
        if (pending) {
            scheduleReadback();
        }
    }
}
