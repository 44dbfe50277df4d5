package co.ralbevio.mobile.push.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.alarm.AlarmHelper;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesClient;
import co.ralbevio.mobile.push.sdk.api.attribute.QueuedAttributesClient;
import co.ralbevio.mobile.push.sdk.api.event.EventsClient;
import co.ralbevio.mobile.push.sdk.api.event.QueueEventsClient;
import co.ralbevio.mobile.push.sdk.api.notification.DataMceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsClient;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationClient;
import co.ralbevio.mobile.push.sdk.attributes.AttributesClientImpl;
import co.ralbevio.mobile.push.sdk.attributes.AttributesQueueManager;
import co.ralbevio.mobile.push.sdk.attributes.QueuedAttributesClientImpl;
import co.ralbevio.mobile.push.sdk.attributes.StoredAttributeDatabase;
import co.ralbevio.mobile.push.sdk.events.EventsClientImpl;
import co.ralbevio.mobile.push.sdk.events.QueueEventsClientImpl;
import co.ralbevio.mobile.push.sdk.installreferrer.InstallReferrerMCEClient;
import co.ralbevio.mobile.push.sdk.installreferrer.InstallReferrerMCEClientImpl;
import co.ralbevio.mobile.push.sdk.job.MceJobManager;
import co.ralbevio.mobile.push.sdk.job.MceJobRegistry;
import co.ralbevio.mobile.push.sdk.location.LocationEventsQueueManger;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.notification.NotificationsClientImpl;
import co.ralbevio.mobile.push.sdk.notification.NotificationsUtility;
import co.ralbevio.mobile.push.sdk.plugin.Plugin;
import co.ralbevio.mobile.push.sdk.plugin.PluginRegistry;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.registration.RegistrationClientImpl;
import co.ralbevio.mobile.push.sdk.registration.RegistrationQueueManger;
import co.ralbevio.mobile.push.sdk.session.SessionManager;
import co.ralbevio.mobile.push.sdk.session.SessionTrackingTask;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.MainThreadExecutor;
import co.ralbevio.mobile.push.sdk.wi.AlarmScheduler;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class contains methods for monitoring the state of the SDK.
 * <p/>
 * You never instantiate this class yourself; it is provided as a way for your code to
 * lifecycle management of the MCE SDK.
 */
public final class MceSdk implements SdkTags {

    private static final String TAG = "MCE";

    private static final String SDK_VERSION_NAME = "3.10.7";

    /**
     * Same single threaded executor is used in order to keep the execution order of the events methods.
     */
    private static final Executor LIFECYCLE_EVENTS_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final RegistrationClient REGISTRATION_CLIENT = new RegistrationClientImpl(LIFECYCLE_EVENTS_EXECUTOR);
    private static final QueuedAttributesClient QUEUED_ATTRIBUTES_CLIENT = new QueuedAttributesClientImpl();
    private static final QueueEventsClient QUEUED_EVENTS_CLIENT = new QueueEventsClientImpl();
    private static final NotificationsClient NOTIFICATIONS_CLIENT = new NotificationsClientImpl();
    private static final InstallReferrerMCEClient INSTALL_REFERRER_MCE_CLIENT = new InstallReferrerMCEClientImpl();

    private MceSdk() {
        /* private to hide constructor */
    }

    /**
     * Each call returns a new client that uses the given executor; unlike the queued clients, it
     * is not shared.
     */
    public static AttributesClient getAttributesClient(Executor executor) {
        return new AttributesClientImpl(executor);
    }

    /** Runs work on the single executor that orders the SDK's start, resume and pause work. */
    public static void executeOnLifecycleThread(Runnable runnable) {
        LIFECYCLE_EVENTS_EXECUTOR.execute(runnable);
    }

    /**
     * Get an attributes client for attributes manipulation.
     *
     * @param callbackOnMainThread indicate which thread to use for calling back on the callback interfaces.
     *                             When true, AttributesClientImpl will execute result on MainThread.
     * @return new relevant attributes client
     */
    public static AttributesClient getAttributesClient(boolean callbackOnMainThread) {
        return callbackOnMainThread ? new AttributesClientImpl(new MainThreadExecutor()) : new AttributesClientImpl();
    }

    /**
     * Get an events client for an events manipulation.
     *
     * @param executor executor
     * @return new relevant events client
     */
    public static EventsClient getEventsClient(Executor executor) {
        return new EventsClientImpl(executor);
    }

    /**
     * Get an events client for an events manipulation.
     *
     * @param callbackOnMainThread indicate which thread to use for calling back on the callback interfaces.
     *                             When true, EventsClientImpl will execute result on MainThread.
     * @return new relevant events client
     */
    public static EventsClient getEventsClient(boolean callbackOnMainThread) {
        return new EventsClientImpl(callbackOnMainThread);
    }


    /**
     * You need call this from each activity onResume method. This will allow the sdk track the lifecycle.
     *
     * @param context any package context.
     */
    public static void handleOnResume(final Context context) {
        // Every resume and pause runs on the single lifecycle executor, so a pause queued before a
        // resume is always handled first and the session preferences are never updated
        // concurrently.
        LIFECYCLE_EVENTS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "SDK onResume", "SdLfck", "SdAct");

                // Check notifications status
                NotificationsUtility.checkOsNotificationsStatus(context);

                // Jobs are validated on every resume before the session logic runs.
                MceJobManager.validateJobs(context);

                // if the session tracking job is still activated, we de-activate it
                if (SdkPreferences.isSessionServiceActivated(context)) {
                    Logger.d(TAG, "Deactivating session tracking service", "SdLfck", "SdAct");
                    MceSdkTaskScheduler.cancelQueuedTask(context, SessionTrackingTask.getInstance());
                    SdkPreferences.setSessionServiceActivated(context, false);
                }

                // The session state is read before the tracking check so that a finished session
                // can still be reported when tracking has been turned off.
                SessionManager.SessionState storedSessionState = SessionManager.getSessionState(context);

                if (SdkPreferences.isSessionTrackingEnabled(context)) {
                    long maximumSessionDurationInMsec = SdkPreferences.getSessionDuration(context);
                    Date newOnResumeTime = new Date();

                    Logger.d(TAG, "Session state on resume: [" + Iso8601.toPrintableString(storedSessionState.getSessionStartDate()) +
                            " - " + Iso8601.toPrintableString(storedSessionState.getSessionEndDate()) + "]",
                            "SdLfck", "SdAct");

                    // If session is available
                    if (storedSessionState.getSessionStartDate() != null) {

                        // Check if there is end session time, meaning the session timed out during app pause
                        if (storedSessionState.getSessionEndDate() != null) {
                            // A session was in progress and it timed out during app pause. We need to terminate it and start a new one
                            Logger.d(TAG, "Ending the timed out session and starting a new one at " + Iso8601.toPrintableString(newOnResumeTime), "SdLfck",
                                    "SdAct");
                            SessionManager.endSession(context, storedSessionState, newOnResumeTime);
                        } else {
                            // The session is active - check if the time since the last on-resume exceeds the maximum session duration
                            Date lastResumeTime = SdkPreferences.getLastResumeTime(context);
                            // For example, with a 30 minute maximum and a last resume 45 minutes
                            // ago, the gap is more than the maximum and the session is treated as
                            // timed out.
                            if ((lastResumeTime != null) && (newOnResumeTime.getTime() - lastResumeTime.getTime() > maximumSessionDurationInMsec)) {
                                // The session timed out without a pause. This indicates a crash of the application. In this case, we close the session as of the last on-resume
                                Logger.d(TAG, "Application crash detected. Ending the timed out session and starting a new one at " +
                                        Iso8601.toPrintableString(newOnResumeTime), "SdLfck", "SdAct");
                                // The closed session keeps its stored start and ends one maximum
                                // duration after the last resume, not at the current time. A last
                                // resume at 10:00 with 30 minutes recorded gives an end of 10:30.
                                SessionManager.SessionState sessionToStop =
                                        new SessionManager.SessionState(storedSessionState.getSessionStartDate(), new Date(lastResumeTime.getTime() + maximumSessionDurationInMsec));
                                SessionManager.endSession(context, sessionToStop, newOnResumeTime);
                            } else {
                                // Since the maximum time allowed for session fulfillment was not exceeded, we can just update the time of session's last on-resume
                                Logger.d(TAG, "Keeping current session. New on resume time is: " + Iso8601.toPrintableString(newOnResumeTime), "SdLfck",
                                        "SdAct");
                                // Setting the resume time and clearing the pause time marks the
                                // session as in the foreground for the next onPause and onResume.
                                SdkPreferences.setLastResumeTime(context, newOnResumeTime);
                                SdkPreferences.setLastPauseTime(context, null);
                            }
                        }
                    } else {
                        // Session tracking is turned on, but no session was found. We treat this as a new session starting at current on-resume time
                        Logger.d(TAG, "No session was detected. Starting a new session at: " + Iso8601.toPrintableString(newOnResumeTime), "SdLfck",
                                "SdAct");
                        SessionManager.startSession(context, newOnResumeTime);
                    }
                } else if ((storedSessionState.getSessionStartDate() != null) && (storedSessionState.getSessionEndDate() != null)) {
                    // Though session tracking is turned off, there is an outstanding session, so we
                    // send a session end now without a new session beginning
                    SessionManager.endSession(context, storedSessionState, null);
                }

                Logger.d(TAG, "SDK onResume end", "SdLfck", "SdAct");
            }
        });
    }

    /**
     * You need call this from each activity onPause method. This will allow the sdk track the lifecycle.
     *
     * @param context any package context.
     */
    public static void handleOnPause(final Context context) {
        LIFECYCLE_EVENTS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "SDK onPause", "SdLfck", "SdAct");

                // Check notifications status
                NotificationsUtility.checkOsNotificationsStatus(context);

                MceJobManager.validateJobs(context);

                if (SdkPreferences.isSessionTrackingEnabled(context)) {

                    // if the session tracking service is enabled, we trigger a single task run to close out the session
                    if (SdkPreferences.isSessionServiceEnabled(context)) {
                        Logger.d(TAG, "Activating session tracking service");
                        MceSdkTaskScheduler.startOneTimeTask(context, SessionTrackingTask.getInstance(), null, true);
                        SdkPreferences.setSessionServiceActivated(context, true);
                    }

                    Date newPauseTime = new Date();
                    Logger.d(TAG, "Recording parameters for session tracking on pause at: " + Iso8601.toPrintableString(newPauseTime), "SdLfck", "SdAct");

                    // We indicate the session currently active can be kept as of now
                    SdkPreferences.setLastResumeTime(context, null);
                    SdkPreferences.setLastPauseTime(context, newPauseTime);
                }

                Logger.d(TAG, "SDK onPause end", "SdLfck", "SdAct");
            }
        });
    }

    /**
     * Returns true if the SDK has been stopped by calling stopSdk().
     *
     * @param context any package context.
     * @return true if the SDK was stopped.
     */
    public static boolean isSdkStopped(Context context) {
        return RegistrationClientImpl.isSdkStopped(context);
    }

    /**
     * Clean all stored information
     *
     * @param context context
     */
    private static void clearData(Context context) {
        // clean up all the information, preferences and pending queues
        Preferences.clear(context);
        new RegistrationQueueManger(context).clearQueue();
        new AttributesQueueManager(context).clearQueue();
        StoredAttributeDatabase.clear(context);
        new LocationEventsQueueManger(context).clearQueue();
        QueueManger.setLastClearTime(context, System.currentTimeMillis());

        // clear the internal data of the data based notification actions
        for (MceNotificationAction action : MceNotificationActionRegistry.getAllActions()) {
            if (action instanceof DataMceNotificationAction) {
                ((DataMceNotificationAction) action).clearData(context);
            }
        }

        //Remove all scheduled alarms
        AlarmScheduler.clear(context);

        //Remove all scheduled jobs
        MceJobRegistry.getInstance(context).clear(context);

        //Call In-App clearData
        Plugin inApp = PluginRegistry.getRegisteredPlugin("inApp");
        if (inApp != null) {
            inApp.clearData(context);
        }

    }

    /**
     * Alarms are cancelled before any data is cleared, and the stopped flag and state are set
     * after, so the SDK ends up marked stopped whether or not its data was wiped. Feedback is
     * broadcast only when the data was actually cleared.
     */
    static void stopSdk(Context context, boolean clearAllData) {
        AlarmHelper.disableSdkAlarms(context);
        if (clearAllData) {
            clearData(context);
            MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);
        }
        RegistrationClientImpl.setSdkStopped(context, true);
        RegistrationClientImpl.setSdkState(context, SdkState.STOPPED);
        MceApplication.sdkStopped();
    }

    static void startSdk(Context context) {
        MceApplication.restart();
    }

    /**
     * A restart always wipes all stored data before starting again, so registration begins from an
     * empty state.
     */
    static void restart(Context context) {

        Logger.d(TAG, "Restarting SDK", "SdLfck", "SdInit");

        MceSdk.stopSdk(context, true);

        MceSdk.startSdk(context);
    }

    /**
     * Programmatically close the status bar / notification tray. Needs to be called at the initialization of your
     * activity before showing any dialog so the user will be able to see it.
     *
     * Notice: Starting Android 12 (SDK 31) the broadcast is not sent.
     *
     * @param context any package context.
     */
    public static void closeSystemDialogs(final Context context) {
        // The broadcast is sent only on API levels below 31. On 31 and later the method does
        // nothing.
        if (Build.VERSION.SDK_INT < 31) {
            Intent broadcastIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(broadcastIntent);
        }
    }

    public static InstallReferrerMCEClient getInstallReferrerMceClient() {
        return INSTALL_REFERRER_MCE_CLIENT;
    }

    /**
     * Get the notification client. Use it for getting relevant notifications history.
     *
     * @return client for getting notifications history.
     */
    public static NotificationsClient getNotificationsClient() {
        return NOTIFICATIONS_CLIENT;
    }

    /**
     * Get queued attributes client. Use it for queuing attributes to include those changes with
     * the next registration upload and/or set stored attributes values.
     *
     * @return client for queuing attributes operations.
     */
    public static QueuedAttributesClient getQueuedAttributesClient() {
        return QUEUED_ATTRIBUTES_CLIENT;
    }

    /**
     * Get queued events client. Use it for queuing event.
     *
     * @return client for queuing events.
     */
    public static QueueEventsClient getQueuedEventsClient() {
        return QUEUED_EVENTS_CLIENT;
    }

    /**
     * Get registration client. Use for registering new devices.
     *
     * @return client for registration.
     */
    public static RegistrationClient getRegistrationClient() {
        return REGISTRATION_CLIENT;
    }

    /**
     * Get the version of the SDK that you are currently using.
     */
    public static String getSdkVerNumber() {
        return SDK_VERSION_NAME;
    }
}
