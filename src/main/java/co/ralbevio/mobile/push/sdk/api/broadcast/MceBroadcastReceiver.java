/*
 * Static bridge between Android's broadcast delivery and the app's EventBroadcastHandler: the app
 * sets one handler for the process and every receiver instance forwards to it.
 */
package co.ralbevio.mobile.push.sdk.api.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * The receiver an app declares for the SDK's NOTIFIER broadcasts; it hands each one to the
 * handler the app set.
 */
public class MceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static because Android may create a new receiver instance for each broadcast; volatile so a
     * handler set on another thread is visible in onReceive.
     */
    private static volatile EventBroadcastHandler handler;

    public static void setHandler(EventBroadcastHandler eventHandler) {
        handler = eventHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local so a concurrent setHandler(null) cannot change it between the
        // null check and the call.
        EventBroadcastHandler current = handler;
        if (current == null) {
            // Broadcasts that arrive before setHandler are logged with their FEEDBACK_KEY extra
            // and dropped.
            Logger.d("MceBroadcastReceiver", "No handler for " + intent.getStringExtra("FEEDBACK_KEY"), "BrdCst");
            return;
        }
        EventBroadcastUtil.handleBroadcast(context, intent, current);
    }
}
