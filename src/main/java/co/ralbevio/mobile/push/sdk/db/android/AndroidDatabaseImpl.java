/*
 * Default SdkDatabaseImpl: each call builds a new AndroidDatabaseOpenHelperWrapper for the named
 * database, passing the version and lifecycle listener through unchanged.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseImpl;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;

/** The default database implementation: the platform's SQLite. */
public class AndroidDatabaseImpl implements SdkDatabaseImpl {
    @Override
    public SdkDatabaseOpenHelper createOpenHelper(Context context, String name, int version,
            SdkDatabaseOpenHelper.LifeCycleListener listener) {
        return new AndroidDatabaseOpenHelperWrapper(context, name, version, listener);
    }
}
