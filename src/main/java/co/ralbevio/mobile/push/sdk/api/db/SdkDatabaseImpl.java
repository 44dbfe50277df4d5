/*
 * Plug-in point that builds the open helper for a named, versioned database and wires in the
 * listener for its life-cycle callbacks.
 */
package co.ralbevio.mobile.push.sdk.api.db;

import android.content.Context;

/**
 * A database implementation; the SDK picks one by class name (SdkPreferences.getDatabaseImpl).
 */
public interface SdkDatabaseImpl {
    SdkDatabaseOpenHelper createOpenHelper(Context context, String name, int version,
            SdkDatabaseOpenHelper.LifeCycleListener listener);
}
