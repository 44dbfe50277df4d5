package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.job.MceJobRegistry;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;

/** Looks up stored locations and keeps the location sync job in line with the settings. */
public class LocationManager {
    private static final String TAG = "LocationManager";

    /** The stored location with this id, or null. */
    public static LocationApi getLocation(Context context, String locationId) {
        LocationsDatabaseHelper.LocationCursor cursor =
                LocationsDatabaseHelper.geGeofencesDatabaseHelper(context).getLocation(locationId);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLocation() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts the location sync job when locations are enabled on a registered SDK and it is not
     * scheduled; cancels it when locations are off.
     */
    public static void verifyLocationTasks(Context context, boolean fromJob) {
        boolean scheduled = MceJobRegistry.getInstance(context).getJobId(LocationSyncJob.class.getName()) != null;
        if (!LocationPreferences.isEnableLocations(context)) {
            if (scheduled) {
                MceSdkTaskScheduler.cancel(context, LocationSyncTask.getInstance());
            }
        } else if (!scheduled && SdkState.REGISTERED.equals(MceSdk.getRegistrationClient().getSdkState(context))) {
            Logger.d(TAG, "Starting location sync (from job: " + fromJob + ")", "Loc");
            MceSdkTaskScheduler.startRepeatingTask(context, LocationSyncTask.getInstance(), null, false);
        }
    }
}
