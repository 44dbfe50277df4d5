/*
 * Shared timeout check used by both the alarm form and the job form of session tracking. It
 * decides whether a paused session has outlived the session duration.
 */
package co.ralbevio.mobile.push.sdk.session;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkPreferences;

import java.util.Date;

/**
 * Closes the session the app left by pausing once it has timed out.
 */
final class SessionTracking {
    private SessionTracking() {
    }

    /** Ends a timed-out session and returns 0, or returns the milliseconds until it times out. */
    static long closeTimedOutSession(Context context) {
        SessionManager.SessionState state = SessionManager.getSessionState(context);
        if (state.getSessionStartDate() != null && state.getSessionEndDate() == null) {
            Date lastPause = SdkPreferences.getLastPauseTime(context);
            if (lastPause != null) {
                // Time left is last pause plus session duration minus now. For example, a pause at
                // 10:00:00 with a duration of 300000 ms, checked at 10:02:00, gives 180000. Once
                // that time has passed, max keeps the result at 1, so this branch never returns 0.
                return Math.max(1, lastPause.getTime() + SdkPreferences.getSessionDuration(context) - System.currentTimeMillis());
            }
            return 0;
        }
        if (state.getSessionEndDate() != null) {
            SessionManager.endSession(context, state, null);
        }
        // Reached when no session is open, including just after one was ended, so session tracking
        // is switched off.
        SdkPreferences.setSessionServiceActivated(context, false);
        return 0;
    }
}
