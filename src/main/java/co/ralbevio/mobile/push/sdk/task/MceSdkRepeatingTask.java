/*
 * Pairs an alarm listener with a repeating job so the task scheduler can start or cancel the job
 * through the task.
 */
package co.ralbevio.mobile.push.sdk.task;

import co.ralbevio.mobile.push.sdk.job.MceSdkRepeatingJob;
import co.ralbevio.mobile.push.sdk.wi.AlarmListener;

/**
 * Fields are final and set once in the constructor, so getJob returns the same instance on every
 * call.
 */
public abstract class MceSdkRepeatingTask {

    private final AlarmListener listener;
    private final MceSdkRepeatingJob job;

    public MceSdkRepeatingTask(final AlarmListener listener, final MceSdkRepeatingJob job) {

        this.listener = listener;
        this.job = job;
    }

    public MceSdkRepeatingJob getJob() {
        return job;
    }

    public AlarmListener getListener() {
        return listener;
    }

}
