/*
 * Runs the periodic location sync from an alarm. When locations are enabled, scheduleAlarms sets
 * an inexact repeating wake-up alarm whose period is the stored sync interval. Each trigger first
 * checks the registration state. Once the SDK is registered, a trigger runs runLocationSync,
 * starts the repeating job-based LocationSyncTask and cancels this alarm, so the alarm carries the
 * sync only until its first registered trigger.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.beacons.IBeaconsPreferences;
import co.ralbevio.mobile.push.sdk.beacons.MceBluetoothScanner;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.AlarmScheduler;
import co.ralbevio.mobile.push.sdk.wi.WakefulAlarmListener;

import java.util.Map;

public class LocationSyncAlarmListener extends WakefulAlarmListener implements SdkTags {

    private static final String TAG = "@Location.@ServerSync.@AlarmListener";

    public LocationSyncAlarmListener() {
        super(LocationSyncAlarmListener.class.getName());
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean repeating) {
        if (LocationPreferences.isEnableLocations(context)) {
            long delay = LocationPreferences.getSyncInterval(context);

            // The first run is due at once because the trigger time is the current
            // elapsedRealtime(). ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep,
            // and wakes the device, while inexact timing lets the system batch the alarm.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), delay, pendingIntent);
            Logger.d(TAG, "Location sync service was scheduled with interval " + delay, "Loc", "Task");
        }
    }

    @Override
    public long getMaxAge(Context context) {
        // Reports the same sync interval that scheduleAlarms uses as the alarm period.
        return LocationPreferences.getSyncInterval(context);
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> payload) {
        SdkState state = MceSdk.getRegistrationClient().getSdkState(context);

        // Triggers before registration do nothing and leave the repeating alarm in place, so it
        // fires again after the next interval.
        if (SdkState.REGISTERED.equals(state)) {
            runLocationSync(context);
            Logger.d(TAG, "Location sync service called on OS level " + Build.VERSION.SDK_INT + ". Reverting to job", "Loc", "Task");

            //we had a successful run here.
            //switch to job scheduling and cancel ourselves
            MceSdkTaskScheduler.startRepeatingTask(context, LocationSyncTask.getInstance(), null, false);
            // The job is started before this alarm is cancelled, so a repeating schedule stays in
            // place throughout the hand-over.
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.cancel(context, this);
        }
    }


    /**
     * Package-private and static, so it needs no listener instance; it returns without work when
     * locations are disabled or no channel id exists yet.
     */
    static void runLocationSync(Context context) {
        Logger.v(TAG, "Location responsiveness service called [" + LocationPreferences.isEnableLocations(context)+"]", "Loc");

        if (LocationPreferences.isEnableLocations(context)) {
            Logger.v(TAG, "Location responsiveness service called", "Loc");

            //nothing to do without a channel id
            if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
                return;
            }

            if (LocationPreferences.isEnableLocations(context)) {
                Logger.v(TAG, "Locations are enabled. Initializing locations support", "Loc");
                //make sure that bluetooth scanning is restored.
                LocationPreferences.LocationsState startState = LocationPreferences.getCurrentLocationsState(context);
                Logger.d(TAG, "@Location tracked beacons on start are: " + startState.getTrackedBeaconsIds(), "Loc");
                // Both conditions must hold: for example, tracked beacons with the scanner
                // disabled take the else branch, and only location updates start.
                if (! startState.getTrackedBeaconsIds().isEmpty() && IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                    Logger.v(TAG, "iBeacons found. Initializing bluetooth scanner", "Loc");
                    MceBluetoothScanner.startBluetoothScanner(context);
                } else {
                    Logger.v(TAG, "iBeacons not found.", "Loc");
                }
                // Location updates start whether or not the Bluetooth scanner was started.
                LocationRetrieveService.startLocationUpdates(context, false);
            } else {
                Logger.v(TAG, "Locations are disabled.", "Loc");
            }
        }
    }

    @Override
    public Class getJobClass(Context context) {
        return LocationSyncJob.class;
    }

}
