package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;
import co.ralbevio.mobile.push.sdk.wi.QueueJob;

import java.util.Map;

/** Runs the head of the registration queue through RegistrationIntentService. */
public class RegistrationJob extends QueueJob {
    private final RegistrationIntentService listener = new RegistrationIntentService();

    @Override
    protected QueueAlarmListener getListener() {
        return listener;
    }

    @Override
    public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        return listener.onQueueTrigger(context, extras);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return listener.getQueueManger(context);
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return listener.getBackoff(context);
    }
}
