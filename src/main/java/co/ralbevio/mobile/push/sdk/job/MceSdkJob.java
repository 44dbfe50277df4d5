/*
 * Contract MceJobService drives for each unit of SDK work: whether to use a separate thread,
 * starting a run with its platform parameters and registry id, and ending it.
 */
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * Work MceJobService runs. Implementations need a public no-argument constructor.
 */
public interface MceSdkJob {
    /** True if startJob should run on its own thread. */
    boolean isThreaded();

    /** Returns true if the work goes on after the call and is reported finished later. */
    boolean startJob(Context context, MceJobService service, Object params, JobParameters jobParameters, String jobId);

    void endJob(MceJobService service, Object params);
}
