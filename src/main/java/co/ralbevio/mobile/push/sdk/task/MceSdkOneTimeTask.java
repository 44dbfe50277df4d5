/*
 * Pairs an alarm listener with a one-time job so the task scheduler can reach the job when
 * starting or cancelling the task.
 */
package co.ralbevio.mobile.push.sdk.task;

import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;
import co.ralbevio.mobile.push.sdk.wi.AlarmListener;

/**
 * Both references are final and set only by the constructor, so a task hands out the same job and
 * listener for its whole life.
 */
public abstract class MceSdkOneTimeTask {

    private final AlarmListener listener;
    private final MceSdkOneTimeJob job;

    public MceSdkOneTimeTask(final AlarmListener listener, final MceSdkOneTimeJob job) {
        this.listener = listener;
        this.job = job;
    }

    public MceSdkOneTimeJob getJob() {
        return job;
    }

    public AlarmListener getListener() {
        return listener;
    }

}
