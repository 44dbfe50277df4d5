package co.ralbevio.mobile.push.sdk.session;

import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;

/**
 * Hands a new SessionTrackingIntentService and SessionTrackingJob to the one-time task base, and
 * exposes a shared instance through getInstance.
 */
public class SessionTrackingTask extends MceSdkOneTimeTask {

    private static final SessionTrackingTask INSTANCE = new SessionTrackingTask();

    public SessionTrackingTask() {
        super(new SessionTrackingIntentService(), new SessionTrackingJob());
    }

    public static SessionTrackingTask getInstance(){
        return INSTANCE;
    }
}
