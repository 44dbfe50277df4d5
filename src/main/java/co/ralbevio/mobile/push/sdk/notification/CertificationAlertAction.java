/*
 * Reports certified push alerts once and suppresses repeats and late deliveries. Seen
 * certifiedPushMessageId values are kept with their expiration time in a JSON string stored
 * through NotificationPreferences. That store is cached in a static JSONObject, loaded lazily and
 * pruned of entries a week past their expiration. shouldPreventProcessing runs before display: it
 * vetoes ids already recorded, and for an expired alert it sends a report event marked not
 * displayed, records the id and vetoes. Otherwise onAlertProcessing reports through
 * ReportAlertAction and then records the id. initMembers fills the per-call fields that the
 * overridden report hooks read, so it must run first.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CertificationAlertAction extends ReportAlertAction {

    private static final String TAG = "CertificationAlertAction";

    private static final Object SYNC_OBJ = new Object();

    /**
     * Static cache shared by all instances; null until the first load.
     */
    private static JSONObject certifiedAlerts;

    private static JSONObject loadCertifiedAlerts(Context context) {
        // Only the first call reads storage; later calls return the cached object.
        JSONObject alerts = getAlerts();
        if (alerts == null) {
            try {
                alerts = new JSONObject(NotificationPreferences.getCertifiedAlerts(context));
                setAlerts(alerts);
                Iterator<String> iter = alerts.keys();
                List<String> removeKeys = new LinkedList<>();
                while(iter.hasNext()) {
                    String key = iter.next();
                    // Entries are dropped 7 days after their expiration date
                    if (alerts.getLong(key) + 604800000L < System.currentTimeMillis()) {
                        removeKeys.add(key);
                    }
                }

                if (!removeKeys.isEmpty()) {
                    for(String key : removeKeys) {
                        Logger.d(TAG, "Removing expired certified message entry " + key);
                        alerts.remove(key);
                    }

                    // Storage is rewritten only when something was pruned.
                    NotificationPreferences.setCertifiedAlerts(context, alerts.toString());
                }
            } catch (Exception e) {
                Logger.e(TAG, "Failed to load certified alerts");
                // Unreadable stored data is replaced by an empty cache, so previously seen ids are
                // no longer blocked.
                alerts = new JSONObject();
                setAlerts(alerts);
            }
        }
        return alerts;
    }

    /**
     * Set by initMembers on each call and read by the overridden report hooks; the synchronized
     * entry methods keep one call's values from being replaced while they are in use.
     */
    protected String certifiedPushMessageId;
    protected Date expirationDate;
    protected Date now;

    protected void initMembers(JSONObject payload) throws Exception {
        this.now = new Date(System.currentTimeMillis());
        // Throws when the payload lacks certifiedPushMessageId or expirationDate; both callers
        // catch the exception and log it.
        certifiedPushMessageId = payload.getString("certifiedPushMessageId");
        expirationDate = Iso8601.toDate( payload.getString("expirationDate"));
    }

    @Override
    protected List<Attribute> generateEventAttributes(boolean isDisplayed, MceNotificationPayload.AlertSource alertSource) throws Exception {
        List<Attribute> eventAttributes = super.generateEventAttributes(isDisplayed, alertSource);
        eventAttributes.add(new StringAttribute("certifiedPushMessageId", certifiedPushMessageId));
        return eventAttributes;
    }

    @Override
    protected String getPushState(boolean isDisplayed) throws Exception {
        // An alert handled after its expiration date is reported as "expired", whether or not it
        // was displayed.
        if (now.after(expirationDate)) {
            return "expired";
        } else {
            return super.getPushState(isDisplayed);
        }
    }

    @Override
    public synchronized boolean shouldPreventProcessing(Context context, NotificationDetails details, JSONObject payload, MceNotificationPayload.AlertSource alertSource) {
        try {
            initMembers(payload);

            JSONObject alerts = loadCertifiedAlerts(context);

            // Duplicates are detected by id alone; the stored time is used only for pruning.
            if (alerts != null && alerts.has(certifiedPushMessageId)) { //Already processed
                Logger.d(TAG, "Alert already processed: " + certifiedPushMessageId);
                return true;
            }
            if (expirationDate.before(now)) { //Expired, return after creating event
                Logger.d(TAG, "Expired alert processed: " + certifiedPushMessageId);
                // Reported as not displayed, since this path returns before the notification is
                // shown.
                sendReportEvent(context, now, details, false, alertSource);

                synchronized (SYNC_OBJ) {
                    // Reloads under the lock so the write goes to the shared cache.
                    alerts = loadCertifiedAlerts(context);
                    alerts.put(certifiedPushMessageId, expirationDate.getTime());
                    NotificationPreferences.setCertifiedAlerts(context, alerts.toString());
                }
                return true;
            } // else - proceed
        } catch (Exception e) {
            Logger.e(TAG, "Failed checking past message certification", e);
        }
        // Any failure, such as missing certification fields, lets the alert proceed instead of
        // blocking it.
        return false;
    }

    @Override
    public synchronized void onAlertProcessing(Context context, NotificationDetails details, JSONObject payload,
                                               boolean isDisplayed, MceNotificationPayload.AlertSource alertSource) {
        try {
            Logger.d(TAG, "Processing alert " + payload);

            initMembers(payload);

            // The report event is sent before the id is recorded; if reporting throws, the id is
            // not stored.
            super.onAlertProcessing(context, details, payload, isDisplayed, alertSource);

            synchronized (SYNC_OBJ) {
                JSONObject alerts = loadCertifiedAlerts(context);
                // Recording the id makes any later delivery of the same message get vetoed.
                alerts.put(certifiedPushMessageId, expirationDate.getTime());
                NotificationPreferences.setCertifiedAlerts(context, alerts.toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to create certification event", e);
        }
    }

    private static JSONObject getAlerts() {
        return CertificationAlertAction.certifiedAlerts;
    }

    private static void setAlerts(JSONObject alerts) {
        CertificationAlertAction.certifiedAlerts = alerts;
    }
}
