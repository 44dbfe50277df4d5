package co.ralbevio.mobile.push.sdk.wi;

import android.app.job.JobParameters;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.job.MceJobService;
import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;

import java.util.Map;

/**
 * A one-time job that works off a queue through its listener: the listener runs the head item and
 * tells the queue manager, which schedules the next run or the retry. The job itself always ends
 * as done.
 */
public abstract class QueueJob extends MceSdkOneTimeJob {

    protected abstract QueueAlarmListener getListener();

    /**
     * The listener's own queue work; a job that runs its queue differently overrides these three,
     * and its listener calls them (as AttributesQueueConsumer does).
     */
    public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        return getListener().onQueueTrigger(context, extras);
    }

    public QueueManger getQueueManger(Context context) {
        return getListener().getQueueManger(context);
    }

    protected BackOff getBackoff(Context context) {
        return getListener().getBackoff(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean startJob(Context context, MceJobService service, Object params, JobParameters jobParameters, String jobId) {
        try {
            getListener().onWakefulTrigger(context, (Map<String, String>) params);
        } finally {
            service.reportJobFinished(jobParameters, params, this, jobId, true, -1, false);
        }
        return false;
    }
}
