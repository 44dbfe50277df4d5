/*
 * Job form of session tracking. Each run checks the open session and, while the session has not
 * timed out, asks the job service to run it again after the remaining time.
 */
package co.ralbevio.mobile.push.sdk.session;

import android.app.job.JobParameters;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.job.MceJobService;
import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;

/** After a pause: ends the session once it times out, checking again at the timeout. */
public class SessionTrackingJob extends MceSdkOneTimeJob {
    @Override
    public boolean startJob(Context context, MceJobService service, Object params, JobParameters jobParameters, String jobId) {
        // Rounded up to whole minutes below, so the rerun never comes early: 90000 ms left gives
        // (90000 + 59999) / 60000 = 2, and 1 ms left gives 1.
        long remaining = SessionTracking.closeTimedOutSession(context);
        // Not timed out yet: run again at the timeout, in whole minutes.
        service.reportJobFinished(jobParameters, params, this, jobId, remaining == 0,
                remaining == 0 ? -1 : (remaining + 59999) / 60000, false);
        // All the work finishes inside startJob, so the job is reported as no longer running.
        return false;
    }
}
