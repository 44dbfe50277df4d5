/*
 * An action handler that keeps data of its own; clearData must drop all of it.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

/** An action that keeps data of its own, dropped when the SDK clears its data. */
public interface DataMceNotificationAction extends MceNotificationAction {
    void clearData(Context context);
}
