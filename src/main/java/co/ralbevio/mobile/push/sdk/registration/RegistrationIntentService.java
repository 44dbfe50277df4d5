/*
 * Registration calls go through a persistent queue. addToQueue stores a map of extras tagged with
 * the call type. When the queue fires, onQueueTrigger uses that tag to pick the
 * RegistrationManager call and returns its result, so the queue can drop the item or retry it on
 * the registration back-off schedule. The queue manager and the back-off are built anew from the
 * context on every call, so this class holds no state of its own.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues registration calls and runs them one by one against the push server.
 */
public class RegistrationIntentService extends QueueAlarmListener {
    private static final String TAG = "RegistrationIntentService";
    /**
     * Extras key that holds the RegistrationType name.
     */
    static final String REGISTRATION_TYPE = "registrationType";

    public enum RegistrationType {
        SDK_REGISTRATION, SDK_REGISTRATION_UPDATE, DELIVERY_CHANNEL_REGISTRATION_UPDATE, TIMEZONE_UPDATE
    }

    private static class RegistrationBackOff extends BackOff {
        RegistrationBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Minutes to wait before successive retries: 1, then 2, 5, 10, 30 and 60.
            return new long[]{1, 2, 5, 10, 30, 60};
        }

        @Override
        public String getClassName() {
            return "RegistrationBackOff";
        }
    }

    public RegistrationIntentService() {
        super("Registration");
    }

    public static void addToQueue(Context context, RegistrationType type) {
        addToQueue(context, type, null);
    }

    public static void addToQueue(Context context, RegistrationType type, Map<String, String> args) {
        Map<String, String> extras = new HashMap<>();
        if (args != null) {
            extras.putAll(args);
        }
        // Put after the caller's args, so the type always replaces an args entry under the same
        // key.
        extras.put(REGISTRATION_TYPE, type.name());
        Logger.d(TAG, "Queueing " + type, "SdReg");
        new RegistrationQueueManger(context).addToQueue(extras);
    }

    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        String type = extras == null ? null : extras.get(REGISTRATION_TYPE);
        if (type == null) {
            // An item with no type cannot be run, so it is reported as a success rather than as a
            // failure.
            return new QueuedOperationResult(true);
        }
        // valueOf throws IllegalArgumentException for a name that is not a RegistrationType
        // constant.
        switch (RegistrationType.valueOf(type)) {
            case SDK_REGISTRATION:
                return RegistrationManager.register(context);
            case SDK_REGISTRATION_UPDATE:
            case DELIVERY_CHANNEL_REGISTRATION_UPDATE:
                // Both update types read the app key the channel was registered under from the
                // extras. If that entry is absent, the value passed is null and no oldAppKey is
                // sent.
                return RegistrationManager.updateRegistration(context, extras.get(RegistrationPreferences.PARAM_APPKEY));
            default:
                // Only TIMEZONE_UPDATE reaches this branch.
                return RegistrationManager.updateTimezone(context);
        }
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new RegistrationBackOff(context);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new RegistrationQueueManger(context);
    }
}
