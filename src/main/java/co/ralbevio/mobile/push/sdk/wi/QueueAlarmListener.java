/*
 * Base for alarm listeners that drain a queue of operations over HTTP with a backoff. When the
 * alarm fires, the wakeful trigger runs the subclass's onQueueTrigger and passes its
 * QueuedOperationResult on to the queue manager. Success or an HTTP 400 calls success(), other
 * failures call failed(), a 429 with a numeric Retry-After sets a backoff override, and a 404 also
 * triggers a phone-home. Both the listener's max age and its scheduling interval come from the
 * current backoff, and scheduleAlarms does nothing here.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeManager;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Map;

public abstract class QueueAlarmListener extends WakefulAlarmListener {
    private static final String TAG = "QueueAlarmListener";
    /**
     * Optional context set through setContext; while it is null, getApplicationContext falls back
     * to the superclass.
     */
    private Context context;

    protected abstract BackOff getBackoff(Context context);

    public abstract QueueManger getQueueManger(Context context);

    public abstract QueuedOperationResult onQueueTrigger(Context context, Map<String, String> map);

    @Override
    public Context getApplicationContext() {
        Context context = this.context;
        return context != null ? context : super.getApplicationContext();
    }

    public QueueAlarmListener(String wakeLockReason) {
        super(wakeLockReason);
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> extra) {
        try {
            QueuedOperationResult result = onQueueTrigger(context, extra);
            HttpHelper.Response response = result.getResponse();
            Logger.d(TAG, "Checking response for " + getClass() + ": " + (response != null ? Integer.valueOf(response.getHttpResponseCode()) : "NULL"));
            // A successful result returns before any response-code handling.
            if (result.isSuccess()) {
                getQueueManger(context).success();
                return;
            }
            // On 429 (Too Many Requests), the Retry-After value is parsed as a whole number and
            // passed to the backoff as an override. A missing or non-numeric value leaves the
            // backoff unchanged. The item is still reported as failed below.
            if (response != null && response.getHttpResponseCode() == 429) {
                String retryAfterInSec = response.getHttpResponseHeaderValue("Retry-After");
                Logger.d(TAG, "Received backoff: " + retryAfterInSec);
                if (retryAfterInSec != null) {
                    try {
                        Long retry = Long.valueOf(Long.parseLong(retryAfterInSec));
                        setBackoffOverride(context, retry.longValue());
                    } catch (Exception e) {
                        // Unparseable Retry-After values are ignored
                    }
                }
            } else if (response != null && response.getHttpResponseCode() == 404) {
                // After a 404 triggers a phone-home, execution continues so the item is still
                // reported as failed.
                PhoneHomeManager.phoneHome(context);
            }
            if (response != null) {
                Logger.d(TAG, "Operation failed on server: response {code = " + response.getHttpResponseCode() + ", status message = " + response.getHttpResponseMessage() + " & message = " + response.getResponseMessage() + "}");
            } else {
                Logger.d(TAG, "Operation failed on server: response NULL");
            }
            // A 400 goes through success(), the same call a successful result makes. Every other
            // failure, including a null response, goes to failed().
            if (response != null && response.getHttpResponseCode() == 400) {
                getQueueManger(context).success();
            } else {
                getQueueManger(context).failed();
            }
        } catch (Throwable t) {
            Logger.e(TAG, "Error on queue item", t);
            getQueueManger(context).success();
        }
    }

    public void increaseBackOff(Context context) {
        Logger.v(TAG, "Increase backoff of " + getClass());
        getBackoff(context).increaseBackoff();
    }

    public void cancelBackOff(Context context) {
        Logger.v(TAG, "Cancel backoff of  " + getClass());
        getBackoff(context).resetBackOff();
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent opt, boolean useWakelock) {
    }

    @Override
    public long getMaxAge(Context context) {
        return getSchedulingInterval(context);
    }

    public long getSchedulingInterval(Context context) {
        return getBackoff(context).getBackoffInMs();
    }

    public void setBackoffOverride(Context context, long backoffOverride) {
        getBackoff(context).setOverride(backoffOverride);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Outcome of one queued operation: a success flag plus the optional HTTP response, whose
     * status code and headers onWakefulTrigger inspects.
     */
    public static class QueuedOperationResult {
        private final boolean success;
        private final HttpHelper.Response response;

        public QueuedOperationResult(boolean success) {
            this(success, null);
        }

        public QueuedOperationResult(boolean success, HttpHelper.Response response) {
            this.success = success;
            this.response = response;
        }

        public HttpHelper.Response getResponse() {
            return this.response;
        }

        public boolean isSuccess() {
            return this.success;
        }
    }
}
