/*
 * Turns push alert JSON into NotificationDetails and drives the display of each alert. One entry
 * point takes a Bundle from the messaging provider; the other takes a JSON object from sync, whose
 * legacy layout tryParseAlert normalizes. Both end in the package-private processAlert. That
 * method builds the details through getNotificationDetails, which reads the "mce" object into an
 * MceNotificationPayload holding the registered alert actions. It then lets every alert action
 * veto processing, shows the notification and finally tells each action whether the notification
 * was displayed. The older "action" and "actions" keys are still read as fallbacks for their newer
 * names.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.notification.Action;
import co.ralbevio.mobile.push.sdk.api.notification.Expandable;
import co.ralbevio.mobile.push.sdk.api.notification.ExpandableType;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertProcessor {
    private static final String TAG = "AlertProcessor";

    /**
     * Cap on the actions read per expandable; extra entries in the JSON array are ignored.
     */
    private static final int MAX_ACTIONS_PER_EXPANDABLE = 3;

    public static final String OLD_NOTIFICATION_ACTION_KEY = "action";
    public static final String OLD_EXPANDABLE_ACTIONS_KEY = "actions";
	public static void processAlert(Context context, JSONObject alertJSON) throws JSONException {
        // A nested "alert" value is read as a string and parsed as JSON. Without it, the object
        // itself is treated as a legacy alert and rewritten by tryParseAlert. In both cases a
        // missing "mce" key throws JSONException to the caller.
        JSONObject fcmAlert = alertJSON.has("alert") ? new JSONObject(alertJSON.getString("alert")) : tryParseAlert(alertJSON);
        processAlert(context, fcmAlert, new JSONObject(alertJSON.getString("mce")), MceNotificationPayload.AlertSource.sync);
	}

    public static void processAlert(Context context, Bundle alertBundle) throws JSONException {
        // Provider messages carry both the alert and the mce object as JSON text in the Bundle's
        // string extras.
        processAlert(context, new JSONObject(alertBundle.getString("alert")), new JSONObject(alertBundle.getString("mce")), MceNotificationPayload.AlertSource.provider);
    }

    public static NotificationDetails getNotificationDetails(Context context, Bundle alertBundle) throws JSONException {
        // Same parsing as the Bundle processAlert, but it only builds the details: nothing is
        // shown and no alert action runs.
        return getNotificationDetails(context, new JSONObject(alertBundle.getString("alert")), new JSONObject(alertBundle.getString("mce")));
    }

    /**
     * Legacy example: {"action":{...},"mce":{...},"subject":"Hi"} becomes
     * {"notification-action":{...},"subject":"Hi"}.
     */
    private static JSONObject tryParseAlert(JSONObject origAlert) {
        JSONObject parsed = new JSONObject();

        Iterator<String> iter = origAlert.keys();

        while(iter.hasNext()) {
            String key = iter.next();
            try {
                //Moves the old action key to "notification-action", drops the mce entry and copies the rest
                switch (key) {
                    case OLD_NOTIFICATION_ACTION_KEY:
                        parsed.put("notification-action", origAlert.getJSONObject(key));
                        break;
                    case "mce":
                        break;
                    default:
                        parsed.put(key, origAlert.get(key));
                }
            } catch (JSONException e) {
                // A failing key, such as an "action" value that is not an object, is logged and
                // left out, while the remaining keys are still copied.
                Logger.d(TAG, "Failed to parse alert for key: " + key, e);
            }
        }
        return parsed;
    }

    static void processAlert(Context context, JSONObject fcmAlert, JSONObject mce,
                             MceNotificationPayload.AlertSource alertSource) {
        Logger.d(TAG, "AlertProcessor: processAlert alertJSON: " + fcmAlert);
        Logger.d(TAG, "AlertProcessor: processAlert mcePayloadJSON: " + mce);
        Logger.d(TAG, "AlertProcessor: processAlert alertSource: " + alertSource);
        // All failures, including bad JSON, are caught and logged, so callers never see an
        // exception from this overload.
        try
        {
            NotificationDetails details = getNotificationDetails(context, fcmAlert, mce);
            Logger.d(TAG, "AlertProcessor: processAlert notificationDetails payload: " + details.getPayload());
            Logger.d(TAG, "AlertProcessor: processAlert notificationDetails message: " + details.getMessage());
            Logger.d(TAG, "AlertProcessor: processAlert notificationDetails subject: " + details.getSubject());
            Logger.d(TAG, "AlertProcessor: processAlert notificationDetails mcePayload actions: " + details.getMceNotificationPayload().getAlertActionEntries());
            List<MceNotificationPayload.AlertActionEntry> actions = details.getMceNotificationPayload().getAlertActionEntries();
            if (actions != null) {
                // The first action that asks to prevent processing stops the whole alert: nothing
                // is shown and no action receives onAlertProcessing.
                for(MceNotificationPayload.AlertActionEntry actionEntry : actions) {
                    if (actionEntry.getAction().shouldPreventProcessing(context, details, actionEntry.getActionPayload(), alertSource)) {
                        Logger.d(TAG, "Alert action " + actionEntry.getAction() + " prevented alert processing");
                        return;
                    }
                }
            }

            // The notification is shown only after every veto check passes; the returned flag
            // tells each action whether it was actually displayed.
            boolean isDisplayed = NotificationsUtility.showAlert(context, details, fcmAlert, mce);
            if (actions != null) {
                // Actions are notified in the order their entries appear in the mce "actions"
                // array.
                for(MceNotificationPayload.AlertActionEntry actionEntry : actions) {
                    Logger.d(TAG, "AlertProcessor: processAlert notificationDetails mcePayload alert payload: " + actionEntry.getActionPayload());
                    actionEntry.getAction().onAlertProcessing(context, details, actionEntry.getActionPayload(), isDisplayed, alertSource);
                }
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Failed processing alert " + fcmAlert + ", " + mce, e);
        }
    }

    /**
     * Builds the SDK payload from the "mce" object. Attribution and mailingId are kept only when
     * not blank. An explicit group wins; otherwise the attribution becomes the group when the
     * group-by-attribution preference is on.
     */
    private static MceNotificationPayload getMceNotificationPayload(Context context, JSONObject mcePayload) throws JSONException {
        MceNotificationPayloadImpl payload = new MceNotificationPayloadImpl();
        Logger.d(TAG, "MCE payload json: " + mcePayload);
        String attributionString = mcePayload.optString("attribution");
        //Set attribution
        if (attributionString != null && !attributionString.trim().isEmpty()) {
            payload.setAttribution(attributionString);
        }
        //mailing id optional
        String mailingIdString = mcePayload.optString("mailingId");
        Logger.v(TAG, "Searching for mailingId in message payload: " + mcePayload + " and found " + mailingIdString);
        if (mailingIdString != null && !mailingIdString.trim().isEmpty()) {
            Logger.v(TAG, "Setting payload mailingId to: "+mailingIdString);
            payload.setMailingId(mailingIdString);
        }

        //group
        String configuredGroup = mcePayload.optString("group");
        if (configuredGroup != null && !configuredGroup.isEmpty()) {
            payload.setGroup(configuredGroup);
        }
        else if (attributionString != null && NotificationPreferences.isGroupByAttribution(context)){
            payload.setGroup(attributionString);
        }

        JSONArray actionsArr = mcePayload.optJSONArray("actions");
        if (actionsArr != null) {
            List<MceNotificationPayload.AlertActionEntry> alertActions = new LinkedList<>();
            for(int i=0; i < actionsArr.length(); i++) {
                JSONObject actionJSON = actionsArr.getJSONObject(i);

                // getString throws when an entry lacks "type", which aborts the whole payload; a
                // type with no registered AlertAction is skipped silently.
                MceNotificationPayload.AlertAction alertAction = AlertActionRegistry.getAlertAction(actionJSON.getString("type"));

                if (alertAction != null) {
                    // The whole entry JSON, including its "type", becomes the action's payload.
                    alertActions.add(new MceNotificationPayload.AlertActionEntry(alertAction, actionJSON));
                }
            }
            // An empty "actions" array still sets an empty list; without the key, setAlertActions
            // is never called.
            payload.setAlertActions(alertActions);
        }

        return payload;
    }

    // Generate NotificationDetails from alert Json
    public static NotificationDetails getNotificationDetails(Context context, JSONObject alertJSON, JSONObject mce) throws JSONException
    {
        // Alert values override the SDK notification preferences where present. Missing text
        // fields become empty strings via optString, while type and payload stay null.
        Logger.d(TAG, "Notification details: " + alertJSON);

        // The mce payload is parsed first, so a malformed mce object fails before any alert field
        // is read.
        MceNotificationPayload mcePayload = getMceNotificationPayload(context, mce);

        NotificationsPreference preferences = MceSdk.getNotificationsClient().getNotificationsPreference();

        Expandable expandable;
        Action action;
        String contentTitle;
        String contentText;
        String icon;
        boolean soundEnabled;
        Integer sound;
        boolean vibrate;
        boolean lights;
        long[] vibratePattern;
        int[] lightsPreferences;
        boolean sensitive;
        boolean highPriority;
        int badge;
        String type;
        String notificationPayload;

        if (alertJSON.has("expandable")) {
            JSONObject expandableJSONObject = alertJSON.getJSONObject("expandable");
            expandable = extractExpandable(expandableJSONObject);
        } else {
            expandable = null;
        }

        //action
        if (alertJSON.has("notification-action")) {
            // The newer key is used when present, and the legacy key below is only a fallback;
            // both paths extract the action with isRequireName set to true.
            JSONObject actionJSONObject = alertJSON.getJSONObject("notification-action");
            action = extractAction(actionJSONObject, true);
        } else if (alertJSON.has(OLD_NOTIFICATION_ACTION_KEY)) {
            JSONObject actionJSONObject = alertJSON.getJSONObject(OLD_NOTIFICATION_ACTION_KEY);
            action = extractAction(actionJSONObject, true);
        } else {
            action = null;
        }

        contentTitle = alertJSON.optString("subject");
        contentText = alertJSON.optString("message");
        icon = alertJSON.optString("icon");

        // Each toggle falls back to the stored preference, so an alert without "soundEnabled"
        // keeps the user's setting.
        soundEnabled = alertJSON.optBoolean("soundEnabled", preferences.isSoundEnabled(context));
        sound = preferences.getSound(context);
        String soundName = alertJSON.optString("sound", null);
        if (soundName != null) {
            int soundResId;
            // The name is looked up as a raw resource of the app package. getIdentifier returns 0
            // when no such resource exists, which leaves the preference sound in place.
            soundResId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if (soundResId > 0) {
                sound = soundResId;
            }
        }

        vibrate = alertJSON.optBoolean("vibrate", preferences.isVibrateEnabled(context));
        vibratePattern = preferences.getVibrationPattern(context);
        JSONArray vibratePatternJSONArray = alertJSON.optJSONArray("vibratePattern");
        if (vibratePatternJSONArray != null) {
            // A JSON array replaces the preferred pattern entirely: for example [0,200,100,200]
            // becomes a four-element long array, and an empty array gives an empty pattern.
            vibratePattern = new long[vibratePatternJSONArray.length()];
            for (int i=0; i < vibratePatternJSONArray.length(); i++) {
                vibratePattern[i] = vibratePatternJSONArray.getLong(i);
            }
        }

        lights = alertJSON.optBoolean("lights", preferences.isLightsEnabled(context));
        lightsPreferences = preferences.getLights(context);
        JSONArray lightsArr = alertJSON.optJSONArray("lightsPreferences");
        if (lightsArr != null) {
            // Same replacement rule as the vibration pattern; values are read as ints in array
            // order.
            lightsPreferences = new int[lightsArr.length()];
            for (int i=0; i < lightsArr.length(); i++) {
                lightsPreferences[i] = lightsArr.getInt(i);
            }
        }
        sensitive = alertJSON.optBoolean("sensitive", false);
        highPriority = alertJSON.optBoolean("highPriority", false);
        // -1 marks an alert without a badge count.
        badge = alertJSON.optInt("badge", -1);

        // The null default keeps a missing type or payload as null instead of an empty string.
        type = alertJSON.optString("type", null);
        notificationPayload = alertJSON.optString("payload", null);

        return new NotificationDetailsImpl(type, notificationPayload, action, contentTitle, contentText, icon, expandable,
                sensitive, highPriority, soundEnabled, sound, vibrate, vibratePattern, lights, lightsPreferences, badge, mcePayload);
    }

    private static Expandable extractExpandable(JSONObject expandableJSONObject) throws JSONException {
        ExpandableType expandableType;
        String value;
        Action[] actions;
        try {
            // getString throws JSONException when "type" is missing. A name outside ExpandableType
            // makes valueOf throw IllegalArgumentException, which is turned into a JSONException
            // below.
            expandableType = ExpandableType.valueOf(expandableJSONObject.getString("type"));
            value = expandableJSONObject.optString("value");

            // "expandable-actions" wins over the legacy "actions" key; with neither key the
            // expandable gets a null actions array.
            if (expandableJSONObject.has("expandable-actions")) {
                actions = getExpandableActions(expandableJSONObject, "expandable-actions");
            } else if (expandableJSONObject.has(OLD_EXPANDABLE_ACTIONS_KEY)) {
                actions = getExpandableActions(expandableJSONObject, OLD_EXPANDABLE_ACTIONS_KEY);
            } else {
                actions = null;
            }

            ExpandableImpl expandable = new ExpandableImpl(expandableType, value, actions);

            // Only the custom type records its big text and image URL; each stays null when its
            // key is absent, because null is the optString default here.
            if (expandableType == ExpandableType.custom) {
                String customBigText = expandableJSONObject.optString("text", null);
                String customImageUrl = expandableJSONObject.optString("image", null);
                expandable.setCustomProperties(customBigText, customImageUrl);
            }

            return expandable;
        } catch (IllegalArgumentException e) {
            throw new JSONException("Illegal expandable type: " + expandableJSONObject.getString("type"));
        }
    }

    private static Action[] getExpandableActions(JSONObject expandableJSONObject, String expandableActionsKey) throws JSONException {
        Action[] actions;
        JSONArray actionsArr = expandableJSONObject.getJSONArray(expandableActionsKey);
        // Example: five actions in the JSON yield an array of three holding the first three
        // entries.
        int actionsCount = Math.min(actionsArr.length(), MAX_ACTIONS_PER_EXPANDABLE);
        actions = new Action[actionsCount];
        for(int i=0; i < actionsCount; i++) {
            JSONObject actionJson = actionsArr.getJSONObject(i);
            // Expandable actions are extracted with isRequireName set to false.
            actions[i] = extractAction(actionJson, false);
        }
        return actions;
    }

    public static Action extractAction(JSONObject actionJSONObject, boolean isRequireName) throws JSONException {
        // getString throws JSONException when "type" is absent, so an action without a type fails
        // the whole alert.
        String type = actionJSONObject.getString("type");
        if (type == null) {
            throw new JSONException("Missing notification type in action");
        }

        // optString gives an empty string for a missing name.
        String name = actionJSONObject.optString("name");

        if (!isRequireName && name == null) {
            throw new JSONException("Missing notification name in action");
        }

        Iterator<String> keys = actionJSONObject.keys();
        Map<String, String> payload = new HashMap<>();
        while(keys.hasNext()) {
            String key = keys.next();

            // Every key other than type and name goes into the payload as text; nested objects and
            // arrays are stored as their JSON text. Example: {"type":"t","name":"n","value":3}
            // yields the payload {"value":"3"}.
            if (!"type".equals(key) && !"name".equals(key)) {
                payload.put(key, actionJSONObject.get(key).toString());
            }
        }
        return new ActionImpl(type, name, payload);
    }
}
