/*
 * Base for one-shot jobs whose startJob runs runJob inline and always reports the result to the
 * service.
 */
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * A job run once. runJob gives the outcome; a failure is retried after the registry's backoff.
 */
public abstract class MceSdkOneTimeJob implements MceSdkJob {

    /** Does the work; true on success. */
    protected boolean runJob(Context context, Object params) {
        return true;
    }

    @Override
    public boolean isThreaded() {
        return false;
    }

    @Override
    public boolean startJob(Context context, MceJobService service, Object params, JobParameters jobParameters, String jobId) {
        boolean success = false;
        try {
            success = runJob(context, params);
        } finally {
            // Reporting in finally means an exception from runJob still reaches the service, with
            // success left false.
            service.reportJobFinished(jobParameters, params, this, jobId, success, -1, false);
        }
        // False tells the caller the work is already over.
        return false;
    }

    @Override
    public void endJob(MceJobService service, Object params) {
    }
}
