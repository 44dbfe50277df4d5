/*
 * Base for repeating jobs: startJob runs runJob inline on the caller's thread, then reports the
 * run to the service without any success flag.
 */
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * A job run again every getRepeatingInterval milliseconds.
 */
public abstract class MceSdkRepeatingJob implements MceSdkJob {

    public abstract long getRepeatingInterval(Context context);

    /** Does one run of the work. */
    protected abstract void runJob(Context context, Object params);

    @Override
    public boolean isThreaded() {
        return false;
    }

    @Override
    public boolean startJob(Context context, MceJobService service, Object params, JobParameters jobParameters, String jobId) {
        try {
            runJob(context, params);
        } finally {
            // In finally, so a throwing run is still reported.
            service.reportJobFinished(jobParameters, params, this, jobId, 0, false);
        }
        // The work has finished by the time startJob returns.
        return false;
    }

    @Override
    public void endJob(MceJobService service, Object params) {
    }
}
