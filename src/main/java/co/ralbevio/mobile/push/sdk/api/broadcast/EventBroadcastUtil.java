/*
 * Routes broadcast intents to the matching callback on an EventBroadcastHandler. handleBroadcast
 * first sends any intent whose action is not the SDK notifier action to onNonMceBroadcast. For SDK
 * intents it reads a feedback string naming a Constants.Feedback.BroadcastAction constant, plus a
 * bundle of per-event extras. The switch decodes each action's payload from that bundle (JSON
 * strings, longs, plain strings) or from the intent, then calls one handler method. Parse failures
 * and any other throwable are logged rather than rethrown, so the caller never sees an exception.
 * AttributeOperationEvent carries decoded attribute updates or deletions to onAttributesOperation.
 */
package co.ralbevio.mobile.push.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.attributes.AttributeJson;
import co.ralbevio.mobile.push.sdk.beacons.IBeaconsJson;
import co.ralbevio.mobile.push.sdk.events.EventJson;
import co.ralbevio.mobile.push.sdk.location.LocationUtil;
import co.ralbevio.mobile.push.sdk.location.MceLocationJson;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.notification.AlertProcessor;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol for parsing ACTION_NOTIFY broadcasts
 * 
 */
public class EventBroadcastUtil implements SdkTags {
    /** Class logging tag */
    private static final String TAG = "EventBroadcastUtil";

    /**
     * Handles a broadcast intent
     * 
     * @param context
     *            application context
     * @param intent
     *            the intent to process
     * @param handler
     *            event broadcast handler
     */
    public static void handleBroadcast(Context context, Intent intent,
            EventBroadcastHandler handler) {
        // Any exception or error raised inside, including those thrown by handler callbacks, ends
        // in the catch at the bottom and is only logged.
        try {
            final String logTag = "BrdCst";
            Logger.d(TAG, "broadcast received: notification = " + intent.getAction(), logTag);
            // The comparison calls equals on the intent's action, so an intent with no action
            // throws here and is handled by the outer catch. In that case no handler method is
            // called.
            if (!intent.getAction().equals("co.ralbevio.mobile.push.sdk.NOTIFIER")) { // Not an SDK broadcast
                handler.onNonMceBroadcast(context, intent);
                return;
            }

            // The feedback extra holds the action name; without it the broadcast is dropped
            // silently and no handler method runs.
            String json = intent.getStringExtra("FEEDBACK_KEY");
            if (json == null) {
                return;
            }
            // Most cases below read their payload from this bundle; a case that reads it when it
            // is absent fails into the outer catch.
            Bundle bundle = intent.getBundleExtra("co.ralbevio.mobile.push.sdk.BUNDLE_EXTRAS");
            try {
                // valueOf is exact and case-sensitive: "SDK_REGISTERED" selects that case, while
                // "sdk_registered" or any unknown name throws IllegalArgumentException, which is
                // logged as an unknown notification.
                Constants.Feedback.BroadcastAction action = Constants.Feedback.BroadcastAction
                        .valueOf(json);
                
                Logger.d(TAG, "broadcast action is: " + action);
                switch (action) {
                case SDK_REGISTERED:
                    Logger.d(TAG, "Broadcast receiver received an sdk registration event", logTag,
                            "SdLfck", "SdReg");
                    handler.onSdkRegistered(context);
                    break;
                case SDK_REGISTRATION_CHANGED:
                    Logger.d(TAG, "Broadcast receiver received a sdk registration changed event",
                            logTag, "SdLfck", "SdReg");
                    handler.onSdkRegistrationChanged(context);
                    break;
                case SDK_REGISTRATION_UPDATED:
                    Logger.d(TAG, "Broadcast receiver received a sdk registration updated event",
                            logTag, "SdLfck", "SdReg");
                    handler.onSdkRegistrationUpdated(context);
                    break;
                case MESSAGING_SERVICE_REGISTERED:
                    Logger.d(TAG, "Broadcast receiver received messaging service registration event",
                            logTag,
                            "MsgSvc",
                            "SdMsgReg");
                    handler.onMessagingServiceRegistered(context);
                    break;
                case MESSAGE:
                    Logger.d(TAG, "Broadcast receiver received a notification", logTag);
                    try {
                        // Details are extracted before the "alert" and "mce" keys are removed, so
                        // the handler receives the parsed details plus only the remaining extras.
                        NotificationDetails details = AlertProcessor.getNotificationDetails(context,
                                bundle);
                        bundle.remove("alert");
                        bundle.remove("mce");
                        handler.onMessage(context,
                                details,
                                bundle);
                    } catch (JSONException e) {
                        // A JSONException here is logged with a notification-specific message and
                        // stays inside this case; the switch then breaks normally.
                        Logger.e(TAG, "Failed to parse messaging service message", e, logTag, "Notif");
                    }
                    break;
                case REGISTRATION_ERROR:
                    Logger.d(TAG, "Broadcast receiver received a registration error", logTag);
                    // Unlike the other cases, the error id comes from the intent's own extras
                    // rather than the bundle; it is null when absent and passed on unchanged.
                    String error = intent
                            .getStringExtra("co.ralbevio.mobile.push.sdk.ERROR_ID_EXTRA");
                    handler.onC2dmError(context, error);
                    break;
                case ACTION_SESSION_START:
                    Logger.d(TAG, "Broadcast receiver received a session start event", logTag,
                            "SdLfck", "SdAct");
                    // Bundle.getLong returns 0 for a missing key, so a missing EVENT_TIME yields a
                    // Date at the epoch origin rather than an error.
                    Date session_start = new Date(
                            bundle.getLong("co.ralbevio.mobile.push.sdk.EVENT_TIME"));
                    handler.onSessionStart(context, session_start);
                    break;
                case ACTION_SESSION_END:
                    Logger.d(TAG, "Broadcast receiver received a session end event", logTag,
                            "SdLfck", "SdAct");
                    Date session_end = new Date(
                            bundle.getLong("co.ralbevio.mobile.push.sdk.EVENT_TIME"));
                    // The session length is read the same way and is 0 when the key is missing.
                    long session_length = bundle.getLong("co.ralbevio.mobile.push.sdk.SESSION_LENGTH");
                    handler.onSessionEnd(context, session_end, session_length);
                    break;
                case ACTION_NOTIFICATION_ACTION:
                    Logger.d(TAG, "Broadcast receiver received a notification event", logTag,
                            "Notif");
                    Date notification_event = new Date(
                            bundle.getLong("co.ralbevio.mobile.push.sdk.EVENT_TIME"));
                    // The three notification strings are each null when their key is absent and
                    // are passed to the handler as they are.
                    String notification_event_type = bundle
                            .getString("co.ralbevio.mobile.push.sdk.PUSH_TYPE");
                    String notification_event_action_type = bundle
                            .getString("co.ralbevio.mobile.push.sdk.ACTION_TYPE");
                    String notification_event_action_value = bundle
                            .getString("co.ralbevio.mobile.push.sdk.ACTION_VALUE");

                    handler.onNotificationAction(context,
                            notification_event,
                            notification_event_type,
                            notification_event_action_type,
                            notification_event_action_value);
                    break;
                case ACTION_ATTRIBUTES_OPERATION:
                    Logger.d(TAG, "Broadcast receiver received a attributes operation event", logTag,
                            "Attr");
                    // Enum.valueOf throws IllegalArgumentException for an unknown name, which is
                    // logged as an unknown notification. It throws NullPointerException when
                    // OPERATION_TYPE is missing, which only the outer catch logs.
                    AttributesOperation.Type type = AttributesOperation.Type.valueOf(bundle
                            .getString("co.ralbevio.mobile.push.sdk.OPERATION_TYPE"));
                    final AttributesOperation event;
                    // Only these two types produce an event; any other type value leaves the
                    // switch without calling the handler.
                    switch (type) {
                    case updateAttributes:
                        // A malformed ATTRIBUTES array throws JSONException, caught by the JSON
                        // catch below, and the handler is not called.
                        List<Attribute> attributes = AttributeJson.fromJSONArray(new JSONArray(
                                bundle.getString("co.ralbevio.mobile.push.sdk.ATTRIBUTES")));
                        // An update event carries the attribute list with null keys, and a delete
                        // event carries the keys with a null attribute list, so consumers must
                        // choose the list by getType.
                        event = new AttributeOperationEvent(
                                type,
                                attributes,
                                null);
                        handler.onAttributesOperation(context, event);
                        break;
                    case deleteAttributes:
                        List<String> removeAttributes = MessagingManager.StringJson.fromJSONArray(new JSONArray(
                                bundle.getString("co.ralbevio.mobile.push.sdk.ATTRIBUTE_KEYS")));
                        event = new AttributeOperationEvent(
                                type,
                                null,
                                removeAttributes);
                        handler.onAttributesOperation(context, event);
                        break;

                    }

                    break;
                case SEND_EVENT:
                    Logger.d(TAG, "Broadcast receiver received a send events event", logTag,
                            "Evt");
                    // The EVENTS string is parsed into events before the handler is called; a JSON
                    // failure skips the call and is logged by the JSON catch below.
                    handler.onEventsSend(context, EventJson.fromJSONArray(new JSONArray(
                            bundle.getString("co.ralbevio.mobile.push.sdk.EVENTS"))));
                    break;
                case ILLEGAL_ACTION:
                    Logger.d(TAG, "Broadcast receiver received an illegal notification event", logTag,
                            "Notif");
                    // The package and action stored as extras must be read before they are removed
                    // below.
                    String pack = intent
                            .getStringExtra("co.ralbevio.mobile.push.sdk.INTENT_PACKAGE");
                    String intentAction = intent
                            .getStringExtra("co.ralbevio.mobile.push.sdk.INTENT_ACTION");
                    // Removing the four routing extras and restoring the stored package and action
                    // turns this intent into one addressed to that package and action. The intent
                    // is changed in place before it goes to the handler.
                    intent.removeExtra("co.ralbevio.mobile.push.sdk.INTENT_PACKAGE");
                    intent.removeExtra("co.ralbevio.mobile.push.sdk.INTENT_ACTION");
                    intent.removeExtra("FEEDBACK_KEY");
                    intent.removeExtra("co.ralbevio.mobile.push.sdk.BUNDLE_EXTRAS");
                    intent.setPackage(pack);
                    intent.setAction(intentAction);
                    // putExtras copies every entry of the bundle into the intent's extras, so the
                    // payload reaches the handler as top-level extras.
                    intent.putExtras(bundle);

                    handler.onIllegalNotification(context, intent);
                    break;
                case BEACON_ENTRY:
                    Logger.d(TAG, "Broadcast receiver received a beacon entry event", logTag,
                            "Loc", "Bcn");
                    // In the beacon and geofence cases a JSONException is caught locally, so a
                    // malformed payload skips the handler call with no log entry. Other exceptions
                    // still reach the catches below.
                    try {
                        // The IBEACON extra is parsed as a JSON object into a beacon; enter, exit
                        // and dwell differ only in the event type passed.
                        handler.onLocationEvent(
                                context,
                                IBeaconsJson
                                        .iBeaconFromJSON(new JSONObject(
                                                bundle.getString("co.ralbevio.mobile.push.sdk.IBEACON"))),
                                EventBroadcastHandler.LocationType.ibeacon,
                                EventBroadcastHandler.LocationEventType.enter);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case BEACON_EXIT:
                    Logger.d(TAG, "Broadcast receiver received a beacon exit event", logTag,
                            "Loc", "Bcn");
                    try {
                        handler.onLocationEvent(
                                context,
                                IBeaconsJson
                                        .iBeaconFromJSON(new JSONObject(
                                                bundle.getString("co.ralbevio.mobile.push.sdk.IBEACON"))),
                                EventBroadcastHandler.LocationType.ibeacon,
                                EventBroadcastHandler.LocationEventType.exit);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case BEACON_DWELL:
                    Logger.d(TAG, "Broadcast receiver received a beacon dwell event", logTag,
                            "Loc", "Bcn");
                    try {
                        handler.onLocationEvent(
                                context,
                                IBeaconsJson
                                        .iBeaconFromJSON(new JSONObject(
                                                bundle.getString("co.ralbevio.mobile.push.sdk.IBEACON"))),
                                EventBroadcastHandler.LocationType.ibeacon,
                                EventBroadcastHandler.LocationEventType.dwell);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case GEOFENCE_ENTRY:
                    Logger.d(TAG, "Broadcast receiver received a geofence entry event", logTag,
                            "Loc", "Geo");
                    try {
                        // Geofence cases mirror the beacon ones, parsing the GEOFENCE extra with
                        // MceLocationJson and tagging the event as a geofence.
                        handler.onLocationEvent(context,
                                MceLocationJson
                                        .locationFromJSON(new JSONObject(bundle
                                                .getString("co.ralbevio.mobile.push.sdk.GEOFENCE"))),
                                EventBroadcastHandler.LocationType.geofence,
                                EventBroadcastHandler.LocationEventType.enter);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case GEOFENCE_EXIT:
                    Logger.d(TAG, "Broadcast receiver received a geofence exit event", logTag,
                            "Loc", "Geo");
                    try {
                        handler.onLocationEvent(context,
                                MceLocationJson
                                        .locationFromJSON(new JSONObject(bundle
                                                .getString("co.ralbevio.mobile.push.sdk.GEOFENCE"))),
                                EventBroadcastHandler.LocationType.geofence,
                                EventBroadcastHandler.LocationEventType.exit);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case GEOFENCE_DWELL:
                    Logger.d(TAG, "Broadcast receiver received a geofence dwell event", logTag,
                            "Loc", "Geo");
                    try {
                        handler.onLocationEvent(context,
                                MceLocationJson
                                        .locationFromJSON(new JSONObject(bundle
                                                .getString("co.ralbevio.mobile.push.sdk.GEOFENCE"))),
                                EventBroadcastHandler.LocationType.geofence,
                                EventBroadcastHandler.LocationEventType.dwell);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case LOCATION_UPDATE:
                    Logger.d(TAG, "Broadcast receiver received a location update event", logTag,
                            "Loc");
                    try {
                        // When the LOCATION key is absent the handler is still called, with a null
                        // location, rather than skipped; a present but malformed value skips the
                        // call.
                        handler.onLocationUpdate(context,
                                bundle.containsKey("co.ralbevio.mobile.push.sdk.LOCATION")
                                        ? LocationUtil.locationFromJSON(new JSONObject(bundle
                                                .getString("co.ralbevio.mobile.push.sdk.LOCATION")))
                                        : null);
                    } catch (JSONException e) {
                        // malformed payload is ignored
                    }
                    break;
                case ACTION_MCE_ACTION_NOT_REGISTERED:
                    // The action type is null when the bundle lacks the key.
                    handler.onActionNotRegistered(context, bundle.getString("co.ralbevio.mobile.push.sdk.ACTION_TYPE"));
                    break;
                case ACTION_MCE_ACTION_NOT_YET_REGISTERED:
                    handler.onActionNotYetRegistered(context, bundle.getString("co.ralbevio.mobile.push.sdk.ACTION_TYPE"));
                    break;
                case ACTION_MCE_INBOX_COUNT_UPDATE:
                    // This action carries no payload; the handler only receives the context.
                    handler.onInboxCountUpdate(context);
                    break;
                default:
                    // Reached only for enum constants that have no case above; names outside the
                    // enum never get here because valueOf throws first.
                    Logger.e(TAG, "Unknown broadcast notification: " + json, logTag);
                }
            
            } catch (IllegalArgumentException e) {
                // This catches IllegalArgumentException from either valueOf call, and also any
                // thrown by a parser or handler, all logged with the same unknown-notification
                // message.
                Logger.e(TAG, "Unknown broadcast notification: " + json, e, logTag);
            } catch (JSONException e) {
                // JSONException reaches here only from cases without their own catch, such as
                // attribute operations and event sends.
                Logger.e(TAG, "Failed to parse json: " + json, e, logTag);
            } catch (ParseException e) {
                // ParseException is checked, so some parser called in this block declares it; it
                // is logged just like a JSON failure.
                Logger.e(TAG, "Failed to parse json: " + json, e, logTag);
            }
        } catch (Throwable t) {
        	// Last-resort catch: anything not handled above, including errors, is logged so the
        	// broadcast receiver never sees an exception.
        	Logger.e(TAG, "Failed recieve broadcast", t, "BrdCst");
        }
    }
    
    /**
     * Simple AttributesOperation built from broadcast data; the lists are stored as given, without
     * copying, and as built here exactly one of them is non-null.
     */
    private static class AttributeOperationEvent implements AttributesOperation {

        private final List<Attribute> attributes;
        private final List<String> attributeKeys;
        private final Type type;
       
        private AttributeOperationEvent(Type type, List<Attribute> attributes, List<String> attributeKeys) {
           this.attributes = attributes;
           this.attributeKeys = attributeKeys;
           this.type = type;
        }

        @Override
        public boolean isChannel() {
            // Events built from broadcasts always report false here.
            return false;
        }

        @Override
        public List<String> getAttributeKeys() {
            // Holds the keys for a delete event; update events built here give null.
            return attributeKeys;
        }

        @Override
        public List<Attribute> getAttributes() {
            // Holds the attributes for an update event; delete events built here give null.
            return attributes;
        }

        @Override
        public Type getType() {
            // Tells consumers which of the two lists holds the data.
            return type;
        }
    }
}
