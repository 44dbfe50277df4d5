/*
 * Tracks app sessions in SdkPreferences: getSessionState derives start and end times from stored
 * start, pause and timing settings, startSession records a new start, and endSession clears the
 * stored times before queuing a "sessionEnded" event and broadcasting the end. endSession can
 * chain straight into startSession when a next session date is given. A session counts as open
 * while a start time is stored; its end is decided from the last pause time, the session-tracking
 * flag and the configured session duration.
 */
package co.ralbevio.mobile.push.sdk.session;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.NumberAttribute;
import co.ralbevio.mobile.push.sdk.api.event.ApplicationEvent;
import co.ralbevio.mobile.push.sdk.events.EventsManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper class that manages all aspects of session
 * This class is not thread safe and should be used with locking mechanism
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    /**
     * Gets current session state
     *
     * @param context application context
     * @return session state
     */
    public static SessionState getSessionState(Context context) {
        // No stored start time means no session; both dates in the returned state are then null.
        Date sessionStartTime = SdkPreferences.getSessionStarTime(context);
        Date sessionEndTime = null;
        if (sessionStartTime != null) {
            Logger.d(TAG, "Found session start: " + Iso8601.toPrintableString(sessionStartTime));
            Date lastPauseTime = SdkPreferences.getLastPauseTime(context);
            if (lastPauseTime != null) {
                Logger.d(TAG, "App in background since: " + Iso8601.toPrintableString(lastPauseTime));
                // With tracking on, a pause ends the session only once it lasts longer than the
                // configured duration. For example, with a 30-minute duration and a pause 40
                // minutes ago, the end becomes the pause time; after 10 minutes the end stays
                // null.
                if (SdkPreferences.isSessionTrackingEnabled(context)) {
                    long timeFromLastPauseInMillis = new Date().getTime() - lastPauseTime.getTime();
                    long sessionDurationInMillis = SdkPreferences.getSessionDuration(context);
                    if (timeFromLastPauseInMillis > sessionDurationInMillis) {
                        Logger.d(TAG, "Session timed out");
                        sessionEndTime = lastPauseTime;
                    }
                } else {
                    // With tracking off, any pause ends the session at the pause time, regardless
                    // of its length.
                    sessionEndTime = lastPauseTime;
                }
            } else {
                if (!SdkPreferences.isSessionTrackingEnabled(context)) {
                    // Tracking off and never paused: the session is treated as ending now.
                    sessionEndTime = new Date();
                }
            }
        }

        return new SessionState(sessionStartTime, sessionEndTime);
    }

    /**
     * Starts a new session
     *
     * @param context   application context
     * @param startTime start time of the session
     */
    public static void startSession(Context context, Date startTime) {
        Logger.d(TAG, "Starting new session at: " + Iso8601.toPrintableString(startTime));
        // Start and resume are both set to startTime, and the pause is cleared, so getSessionState
        // sees an open session with no pause.
        SdkPreferences.setSessionStarTime(context, startTime);
        SdkPreferences.setLastResumeTime(context, startTime);
        SdkPreferences.setLastPauseTime(context, null);
        // Preferences are written before the event and broadcast, so anything reacting to them
        // reads the new session.
        sendSessionStartEvent(context, startTime);
        Bundle broadcastExtras = new Bundle();
        broadcastExtras.putLong("co.ralbevio.mobile.push.sdk.EVENT_TIME", startTime.getTime());
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ACTION_SESSION_START, broadcastExtras, null);
    }

    /**
     * Ends current session
     *
     * @param context        application context
     * @param sessionState   session state
     * @param nextSessionDate date of the following session, can be null
     */
    public static void endSession(Context context, SessionState sessionState, Date nextSessionDate) {
        // sessionState must have non-null start and end dates; both are dereferenced here and when
        // the length and end time are computed.
        Logger.d(TAG, "Ending current session [" + Iso8601.toPrintableString(sessionState.getSessionStartDate()) + " - " + Iso8601.toPrintableString(sessionState.getSessionEndDate()) + "]");

        // Stored times are cleared first, so that a chained startSession writes a clean new
        // session over them.
        SdkPreferences.setLastPauseTime(context, null);
        SdkPreferences.setSessionStarTime(context, null);
        SdkPreferences.setLastResumeTime(context, null);
        sendSessionEndEvent(context, sessionState);
        Bundle broadcastExtras = new Bundle();
        broadcastExtras.putLong("co.ralbevio.mobile.push.sdk.EVENT_TIME", sessionState.getSessionEndDate().getTime());
        broadcastExtras.putLong("co.ralbevio.mobile.push.sdk.SESSION_LENGTH", sessionState.getSessionLengthInMinutes());
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ACTION_SESSION_END, broadcastExtras, null);
        // With a next date, a new session starts immediately after this one ends; with null, no
        // session stays stored.
        if (nextSessionDate != null) {
            Logger.d(TAG, "Starting a new session at " + Iso8601.toPrintableString(nextSessionDate) + " after ending last session");
            startSession(context, nextSessionDate);
        }
    }

    private static void sendSessionStartEvent(Context context, Date startTime) {
        EventsManager.addEvent(context, new ApplicationEvent("sessionStarted", startTime, null), false);
    }

    private static void sendSessionEndEvent(Context context, SessionState sessionState) {
        EventsManager.addEvent(context, new ApplicationEvent("sessionEnded", sessionState.getSessionEndDate(), getSessionEndAttributes(sessionState)), false);
    }

    private static List<Attribute> getSessionEndAttributes(SessionState sessionState) {
        // Holds a single sessionLength attribute in whole minutes; the log line also shows the raw
        // millisecond span.
        List<Attribute> sessionEndAttributes = new ArrayList<>(1);
        long sessionLengthInMinutes = sessionState.getSessionLengthInMinutes();
        Attribute sessionLengthAttribute = new NumberAttribute("sessionLength", sessionLengthInMinutes);
        sessionEndAttributes.add(sessionLengthAttribute);
        Logger.d(TAG, "Session length: " + sessionLengthInMinutes + " minutes [" + (sessionState.getSessionEndDate().getTime() - sessionState.getSessionStartDate().getTime() + " ms]"));
        return sessionEndAttributes;
    }

    public static class SessionState {
        private final Date sessionStartDate;
        private final Date sessionEndDate;

        public SessionState(Date startDate, Date endDate) {
            sessionStartDate = startDate;
            sessionEndDate = endDate;
        }

        public long getSessionLengthInMinutes() {
            // The millisecond span is divided as a long, so the minutes are truncated before
            // Math.round: 150000 ms gives 2, and 59999 ms gives 0.
            return Math.round(((getSessionEndDate().getTime() - getSessionStartDate().getTime()) / (60 * 1000)));
        }

        public Date getSessionEndDate() {
            return sessionEndDate;
        }

        public Date getSessionStartDate() {
            return sessionStartDate;
        }
    }
}
