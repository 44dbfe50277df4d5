/*
 * Defines the callbacks an app implements to hear what the SDK did: registration changes, received
 * messages, sessions, notification actions, attribute operations, sent events, location and inbox
 * changes. MceBroadcastReceiver takes each SDK feedback broadcast and passes it to
 * EventBroadcastUtil.handleBroadcast together with the handler the app set, and that call picks
 * the matching method. Each method gets the receiver's Context and the values decoded from the
 * broadcast. A broadcast that arrives while no handler is set is logged and lost, not replayed.
 */
package co.ralbevio.mobile.push.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.location.LocationApi;

import java.util.Date;
import java.util.List;

/**
 * The app's side of the SDK feedback: EventBroadcastUtil.handleBroadcast calls one method per
 * NOTIFIER broadcast.
 */
public interface EventBroadcastHandler {
    enum LocationType { ibeacon, geofence }

    enum LocationEventType { enter, exit, dwell }

    void onNonMceBroadcast(Context context, Intent intent);

    void onSdkRegistered(Context context);

    void onSdkRegistrationChanged(Context context);

    void onSdkRegistrationUpdated(Context context);

    void onMessagingServiceRegistered(Context context);

    /**
     * The details describe the notification to show; extras carry the raw message bundle.
     */
    void onMessage(Context context, NotificationDetails details, Bundle extras);

    void onC2dmError(Context context, String errorId);

    void onSessionStart(Context context, Date sessionStart);

    /**
     * The duration is given in whole minutes as a long, next to the end time.
     */
    void onSessionEnd(Context context, Date sessionEnd, long sessionDurationInMinutes);

    void onNotificationAction(Context context, Date actionTime, String pushType, String actionType, String actionValue);

    /**
     * Reports attribute changes the server accepted, because AttributesManager broadcasts only
     * after a 2xx answer.
     */
    void onAttributesOperation(Context context, AttributesOperation operation);

    void onEventsSend(Context context, List<Event> events);

    void onIllegalNotification(Context context, Intent intent);

    /**
     * The LocationApi argument names the beacon or geofence; the two enums say which kind it is
     * and whether the device entered, exited or dwelt.
     */
    void onLocationEvent(Context context, LocationApi location, LocationType locationType, LocationEventType locationEventType);

    void onLocationUpdate(Context context, Location location);

    void onActionNotRegistered(Context context, String actionType);

    void onActionNotYetRegistered(Context context, String actionType);

    void onInboxCountUpdate(Context context);
}
