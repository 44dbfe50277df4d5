/*
 * Runs the location sync as a repeating job; the interval is read from the location preferences
 * whenever it is asked for rather than fixed here.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.job.MceSdkRepeatingJob;

/** The location sync as a repeating job. */
public class LocationSyncJob extends MceSdkRepeatingJob {
    @Override
    public long getRepeatingInterval(Context context) {
        return LocationPreferences.getSyncInterval(context);
    }

    @Override
    protected void runJob(Context context, Object params) {
        LocationSyncAlarmListener.runLocationSync(context);
    }
}
