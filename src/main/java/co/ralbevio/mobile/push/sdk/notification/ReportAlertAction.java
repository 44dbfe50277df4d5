/*
 * An alert action that never blocks processing. After each alert is processed, it queues a
 * "push"/"received" event with the push state, the alert source, and the payload's attribution and
 * mailing id. Subclasses can change the attributes or the state names by overriding the protected
 * methods.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Reports each processed push to the server as a "push"/"received" event. */
public class ReportAlertAction implements MceNotificationPayload.AlertAction {
    private static final String TAG = "ReportAlertAction";
    static final String EVENT_TYPE = "push";
    static final String EVENT_NAME = "received";

    /** The push state and where the push came from. */
    protected List<Attribute> generateEventAttributes(boolean isDisplayed, MceNotificationPayload.AlertSource alertSource) throws Exception {
        // Subclasses may add to this list. The two attributes here are pushState and source, and
        // the source is the enum constant's name.
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new StringAttribute("pushState", getPushState(isDisplayed)));
        attributes.add(new StringAttribute("source", alertSource.name()));
        return attributes;
    }

    protected String getPushState(boolean isDisplayed) throws Exception {
        // A displayed alert maps to "displayed", and anything else to "suppressed".
        return isDisplayed ? "displayed" : "suppressed";
    }

    public void sendReportEvent(Context context, Date time, NotificationDetails details, boolean isDisplayed,
            MceNotificationPayload.AlertSource alertSource) throws Exception {
        MceNotificationPayload payload = details.getMceNotificationPayload();
        // Goes through the queued events client, so the event is queued rather than posted here,
        // and the time passed in becomes the event's timestamp.
        MceSdk.getQueuedEventsClient().sendEvent(context, new Event(EVENT_TYPE, EVENT_NAME, time,
                generateEventAttributes(isDisplayed, alertSource), payload.getAttribution(), payload.getMailingId()));
    }

    @Override
    public boolean shouldPreventProcessing(Context context, NotificationDetails details, JSONObject action,
            MceNotificationPayload.AlertSource alertSource) {
        // Always false: reporting never stops an alert from being processed.
        return false;
    }

    @Override
    public void onAlertProcessing(Context context, NotificationDetails details, JSONObject action, boolean displayed,
            MceNotificationPayload.AlertSource alertSource) {
        try {
            // The event is stamped with the current time at this call.
            sendReportEvent(context, new Date(), details, displayed, alertSource);
        } catch (Exception e) {
            // Any failure, including one from an overriding subclass, is logged and swallowed so
            // that alert processing goes on.
            Logger.e(TAG, "Failed to report push", e);
        }
    }
}
