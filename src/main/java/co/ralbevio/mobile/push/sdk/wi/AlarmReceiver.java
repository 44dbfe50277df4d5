/*
 * Adds handling of system broadcasts on top of alarm dispatch. After the base class dispatches any
 * listener alarm, it reacts to time zone, locale, package replacement and boot actions, but only
 * once the device has a registration channel id. A time zone change queues a registration update,
 * a locale change queues a fresh locale attribute, and boot runs the SDK's initialization through
 * reflection. Any Throwable is caught and logged so the broadcast does not propagate an error.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import co.ralbevio.mobile.push.sdk.api.MceApplication;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.attributes.AttributesQueueConsumer;
import co.ralbevio.mobile.push.sdk.registration.DeviceAttributes;
import co.ralbevio.mobile.push.sdk.registration.RegistrationIntentService;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AlarmReceiver extends BaseAlarmReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(TAG, "onReceive");
        if (intent == null) {
            return;
        }
        try {
            // The base class runs first, so listener alarms are dispatched even when the checks
            // below return early.
            super.onReceive(context, intent);
            String action = intent.getAction();
            Logger.e(TAG, "onReceive: " + action + ", " + intent.getDataString());
            if (action != null) {
                // Without a channel id none of the update actions below are queued.
                if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
                    return;
                }
                if (action.equals("android.intent.action.TIMEZONE_CHANGED")) {
                    Logger.i(TAG, "Time zone changed...");
                    RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.TIMEZONE_UPDATE);
                } else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                    Logger.i(TAG, "Locale changed...");
                    List<Attribute> attrs = new ArrayList<>(1);
                    attrs.add(DeviceAttributes.updateLocaleAttribute(context));
                    try {
                        AttributesQueueConsumer.addToQueue(context, attrs, true, true, null);
                    } catch (JSONException e) {
                        Logger.e(TAG, "Failed to update locale", e);
                    }
                } else if (action.equals("android.intent.action.PACKAGE_REPLACED") && intent.getDataString() != null && intent.getDataString().contains(context.getPackageName())) {
                    Logger.i(TAG, "Package replaced...");
                } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                    Logger.i(TAG, "Boot completed...");
                    initSdk((Application) context.getApplicationContext());
                }
            }
        } catch (Throwable t) {
            Logger.e(TAG, "Unexpected error", t);
        }
    }

    /**
     * Looks up MceApplication's declared static initVerification(Application), makes it accessible
     * and invokes it with a null receiver; any reflection or invocation exception is logged and
     * swallowed.
     */
    protected static void initSdk(Application application) {
        try {
            Method initVerification = MceApplication.class.getDeclaredMethod("initVerification", Application.class);
            initVerification.setAccessible(true);
            initVerification.invoke(null, application);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to init sdk", e);
        }
    }
}
