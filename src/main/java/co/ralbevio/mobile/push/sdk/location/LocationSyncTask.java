/*
 * Bundles the location sync alarm listener and job into one repeating task, shared through
 * getInstance().
 */
package co.ralbevio.mobile.push.sdk.location;

import co.ralbevio.mobile.push.sdk.task.MceSdkRepeatingTask;

public class LocationSyncTask extends MceSdkRepeatingTask {

    private final static LocationSyncTask INSTANCE = new LocationSyncTask();

    public LocationSyncTask() {
        super(new LocationSyncAlarmListener(), new LocationSyncJob());
    }

    public static LocationSyncTask getInstance() {
        return INSTANCE;
    }

}
