/*
 * Starts the SDK when the app process starts. init loads mce.properties, builds and stores the
 * configuration, points Endpoint at its base URL and starts log persistence. It registers an
 * activity tracker once. Unless the SDK is stopped, it then makes sure an SDK state exists and
 * starts registration and phone-home. Static fields shared by init, restart and sdkStopped record
 * the application, whether init has run, and whether the SDK is stopped. The tracker forwards
 * resume and pause only while the SDK is not stopped.
 */
package co.ralbevio.mobile.push.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeManager;
import co.ralbevio.mobile.push.sdk.registration.RegistrationClientImpl;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.MceProperties;

/**
 * The SDK's start: an app declares this (or a subclass) as its application. onCreate reads
 * assets/mce.properties, points the SDK at the server named by its server.url, starts logging,
 * registers (or checks the registration), phones home and follows the app's activities for
 * session tracking.
 */
public class MceApplication extends Application {
    private static final String TAG = "MceApplication";

    /**
     * Set by init so restart can run again without a caller passing in the Application; null until
     * the first init.
     */
    private static Application application;
    private static boolean initialized;
    /**
     * Volatile because ActivityTracker callbacks read it without the class lock that init holds.
     */
    private static volatile boolean stopped;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * Synchronized on the class, so concurrent init calls run one at a time. A repeat call
     * re-reads the properties and starts registration again.
     */
    public static synchronized void init(Application app) {
        application = app;
        try {
            MceProperties properties = MceProperties.load(app);
            MceSdkConfiguration configuration = MceSdkConfiguration.fromProperties(properties, properties.getServerUrl());
            SdkPreferences.setMceConfiguration(app, configuration);
            Endpoint.getInstance().setBaseUrl(configuration.getBaseUrl());
            // Logging setup failures are caught on their own, so a bad log file doesn't stop
            // registration.
            try {
                Logger.initLogPersistence(app, configuration);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to start the log file", e);
            }
            // Keeps a repeat init, for example from restart, from adding a second tracker, which
            // would forward every resume and pause twice.
            if (!initialized) {
                app.registerActivityLifecycleCallbacks(new ActivityTracker());
            }
            initialized = true;
            // Read after the tracker is registered, so a stopped SDK still has its tracker, which
            // then ignores events.
            stopped = MceSdk.isSdkStopped(app);
            if (stopped) {
                Logger.d(TAG, "SDK is stopped. Not starting", "SdLfck");
                return;
            }
            // A first start stores UNREGISTERED, so the registration client registers.
            if (MceSdk.getRegistrationClient().getSdkState(app) == null) {
                RegistrationClientImpl.setSdkState(app, SdkState.UNREGISTERED);
            }
            MceSdk.getRegistrationClient().start(app, configuration);
            PhoneHomeManager.onAppStartup(app);
        } catch (RuntimeException e) {
            Logger.e(TAG, "Failed to start the SDK", e, "SdLfck");
        }
    }

    /** Starts the SDK in a process it was not started in (a push or alarm in a cold process). */
    private static void initVerification(Application app) {
        synchronized (MceApplication.class) {
            if (initialized) {
                return;
            }
        }
        init(app);
    }

    /** Starts the SDK again from scratch after MceSdk stopped it: a fresh registration. */
    static void restart() {
        // Returns quietly when init never ran in this process, since there is no Application to
        // start again with.
        Application app = application;
        if (app == null) {
            return;
        }
        // Clears the stopped flag and resets the state before init runs. init then gets past the
        // stopped check, and the client registers afresh.
        RegistrationClientImpl.setSdkStopped(app, false);
        RegistrationClientImpl.setSdkState(app, SdkState.UNREGISTERED);
        init(app);
    }

    static void sdkStopped() {
        // Only sets the flag: the tracker stays registered but stops forwarding resume and pause.
        stopped = true;
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (!stopped) {
                // Forwards the application context rather than the activity itself.
                MceSdk.handleOnResume(activity.getApplicationContext());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!stopped) {
                MceSdk.handleOnPause(activity.getApplicationContext());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
