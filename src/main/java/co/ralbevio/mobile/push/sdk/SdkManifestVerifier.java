/*
 * Checks at runtime that the host app's manifest declares what the SDK needs, and reports each gap
 * or unexpected entry as an error log. verifyManifest first probes for Google Play Services
 * classes and, when they exist, checks their version meta-data and runs their availability test.
 * It then checks the required permissions, the content provider, the services and the notification
 * action receiver, and finally checks the Firebase messaging service against the chosen messaging
 * service. Beyond logging, it records in SdkPreferences whether the session tracking service is
 * declared. Any Throwable is swallowed, so a failing check never reaches the caller.
 */
package co.ralbevio.mobile.push.sdk;

import android.Manifest;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.attributes.AttributesQueueConsumer;
import co.ralbevio.mobile.push.sdk.db.Provider;
import co.ralbevio.mobile.push.sdk.events.EventsAlarmListener;
import co.ralbevio.mobile.push.sdk.job.MceJobService;
import co.ralbevio.mobile.push.sdk.notification.NotifActionReceiver;
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeIntentService;
import co.ralbevio.mobile.push.sdk.registration.RegistrationIntentService;
import co.ralbevio.mobile.push.sdk.session.SessionTrackingIntentService;
import co.ralbevio.mobile.push.sdk.util.AndroidManifestHelper;
import co.ralbevio.mobile.push.sdk.util.CompatibilityTest;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class SdkManifestVerifier {
    private static final String TAG = "SDKManifestVerifier";
    private static final String GOOGLE_PLAY_VERSION_METADATA_KEY = "com.google.android.gms.version";

    public static void verifyManifest(Context context, MceSdkConfiguration.MessagingService messagingService) {
        try {
            try {
                // Class.forName throws when Play Services is not on the classpath. The catch below
                // then logs one line and skips both Play checks.
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                if (AndroidManifestHelper.getApplicationMetaDataFromManifest(context, GOOGLE_PLAY_VERSION_METADATA_KEY) == null) {
                    Logger.e(TAG, "Missing Google Play version meta data in manifest: " + GOOGLE_PLAY_VERSION_METADATA_KEY);
                }
                // Running the following check only if the Google Play Services exist in the project
                CompatibilityTest.Result poorManResult = CompatibilityTest.runTest(context, "co.ralbevio.mobile.push.sdk.util.GooglePlayServicesTest");
                if (!poorManResult.isPassed()) {
                    Logger.e(TAG, "Google Play services are not available: " + poorManResult.getMessage());
                    // The test result may carry a message only, so the throwable is logged only
                    // when one is attached.
                    if (poorManResult.getError() != null) {
                        Logger.e(TAG, "Google Play Services test error", poorManResult.getError());
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "Google Play services classes are unavailable");
            }

            verifyManifestContent(context);
            // Passes true only when the configured messaging service is fcm. For any other value,
            // including null, a declared Firebase messaging service is reported as unexpected.
            verifyFcm(context, MceSdkConfiguration.MessagingService.fcm.equals(messagingService));
        }catch (Throwable tw){
        }
    }

    private static void verifyFcm(Context context, boolean isFcmDefinedInManifest){
        try {
            // When the Firebase class is missing, the exception is logged only if FCM was chosen,
            // because otherwise its absence is expected.
            verifyService(context, Class.forName("com.google.firebase.messaging.FirebaseMessagingService"), isFcmDefinedInManifest);
        } catch (Exception e) {
            if(isFcmDefinedInManifest){
                Logger.e(TAG, "FCM classes are not available", e);
            }
        }
    }

    private static void verifyManifestContent(Context context){
        verifyPermission(context, Manifest.permission.INTERNET, true);
        verifyPermission(context, Manifest.permission.WAKE_LOCK, true);
        verifyPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED, true);
        verifyContentProvider(context, Provider.class, true);
        verifyService(context, RegistrationIntentService.class, true);
        verifyService(context, EventsAlarmListener.class, true);
        verifyService(context, PhoneHomeIntentService.class, true);
        verifyService(context, AttributesQueueConsumer.class, true);
        verifyService(context, MceJobService.class, true);
        verifyBroadcastReceiver(context, NotifActionReceiver.class, true);
        // This check is optional: the result is stored rather than logged, so a missing
        // SessionTrackingIntentService is not reported as an error.
        SdkPreferences.setSessionServiceEnabled(context,
                AndroidManifestHelper.isServiceDefinedInManifest(context, SessionTrackingIntentService.class));
    }

    /**
     * Every verify method applies the same rule: log when the entry is absent while shouldBe is
     * true, or present while shouldBe is false, and stay silent otherwise. Here presence is
     * whatever AndroidManifestHelper.isPermissionGranted reports.
     */
    private static void verifyPermission(Context context, String permissionName, boolean shouldBe) {
        if (!AndroidManifestHelper.isPermissionGranted(context, permissionName)) {
            if (shouldBe) Logger.e(TAG, "Android Manifest Error: Missing permission in manifest: " + permissionName);
        } else if (!shouldBe){
            Logger.e(TAG, "Android Manifest Error: Unexpected permission in manifest: " + permissionName);
        }
    }

    private static void verifyContentProvider(Context context, Class contentProviderClass, boolean shouldBe) {
        if (!AndroidManifestHelper.isContentProviderDefinedInManifest(context, contentProviderClass)) {
            if (shouldBe) Logger.e(TAG, "Android Manifest Error: Missing content provider in manifest: " + contentProviderClass);
        } else if (!shouldBe){
            Logger.e(TAG, "Android Manifest Error: Unexpected content provider in manifest: " + contentProviderClass);
        }
    }

    /**
     * Receives shouldBe false only through verifyFcm; every direct call in verifyManifestContent
     * passes true.
     */
    private static void verifyService(Context context, Class serviceClass, boolean shouldBe) {
        if (!AndroidManifestHelper.isServiceDefinedInManifest(context, serviceClass)) {
            if (shouldBe) Logger.e(TAG, "Android Manifest Error: Missing intent service in manifest: " + serviceClass);
        } else if (!shouldBe){
            Logger.e(TAG, "Android Manifest Error: Unexpected intent service in manifest: " + serviceClass);
        }
    }

    private static void verifyBroadcastReceiver(Context context, Class receiverClass, boolean shouldBe) {
        if (!AndroidManifestHelper.isReceiverDefinedInManifest(context, receiverClass)) {
            if (shouldBe) Logger.e(TAG, "Android Manifest Error: Missing broadcast receiver in manifest: " + receiverClass);
        } else if (!shouldBe){
            Logger.e(TAG, "Android Manifest Error: Unexpected broadcast receiver in manifest: " + receiverClass);
        }
    }
}
