/*
 * resolve() posts an OPERATION_STARTED event to the reporter, then returns a CallbackOutcome
 * around the same callback. The event is posted before the outcome is built, so each resolve()
 * reports exactly one start.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/** The first step of an operation: notes in the analytics that it started; it never fails. */
public class CallbackTask implements Response2 {
    private final MobileKeysCallback callback;
    private final ErrorReporter reporter;
    private final SettingsStore2 settings;

    public CallbackTask(MobileKeysCallback callback, ErrorReporter reporter, SettingsStore2 settings) {
        this.callback = callback;
        this.reporter = reporter;
        this.settings = settings;
    }

    @Override
    public Response3 resolve() {
        reporter.post(new ErrorEvent(ErrorEvent.Kind.OPERATION_STARTED));
        return new CallbackOutcome(callback);
    }
}
