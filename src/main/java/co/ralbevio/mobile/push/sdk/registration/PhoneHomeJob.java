/*
 * Repeating job that phones home. The scheduler reruns it at the server-set interval read from
 * SdkPreferences on each run, and every run hands the work to PhoneHomeManager.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.job.MceSdkRepeatingJob;

/** Phones home every phone-home interval the server set. */
public class PhoneHomeJob extends MceSdkRepeatingJob {
    @Override
    public long getRepeatingInterval(Context context) {
        return SdkPreferences.getPhoneHomeInterval(context);
    }

    @Override
    protected void runJob(Context context, Object params) {
        PhoneHomeManager.phoneHome(context);
    }
}
