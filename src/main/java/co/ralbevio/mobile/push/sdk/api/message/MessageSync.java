/*
 * Handles inbox sync requests by reading and clearing a one-shot preference flag and then
 * reporting success.
 */
package co.ralbevio.mobile.push.sdk.api.message;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.OperationCallback;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * Inbox message sync. This project's push server has no inbox route, so a sync only consumes the
 * sync-override flag phone home sets and reports success.
 */
public class MessageSync {
    private static final String TAG = "MessageSync";
    /**
     * Package-private so other classes in this package can read or set the same preference key.
     */
    static final String CAN_SYNC_OVERRIDE = "MCE_CAN_SYNC_OVERRIDE";

    public static void syncMessages(Context context, OperationCallback<Void> callback) {
        // Read before the clear below, so the log shows the value that was set.
        boolean override = Preferences.getBoolean(context, CAN_SYNC_OVERRIDE, false);
        Logger.d(TAG, "Message sync requested, override: " + override);
        // Cleared on every call, so an override affects only the next sync.
        Preferences.setBoolean(context, CAN_SYNC_OVERRIDE, false);
        // The callback is optional; when given, it is called synchronously on the caller's thread
        // with a null operation and no HTTP response.
        if (callback != null) {
            callback.onSuccess(null, new OperationResult(true, null, null));
        }
    }
}
