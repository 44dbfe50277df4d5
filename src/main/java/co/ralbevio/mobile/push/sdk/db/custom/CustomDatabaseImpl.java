/*
 * SdkDatabaseImpl that hands out CustomDatabaseOpenHelperWrapper instances. DbAdapter builds it by
 * reflection through its implicit public no-argument constructor, and each createOpenHelper call
 * returns a fresh helper for the named database file.
 */
package co.ralbevio.mobile.push.sdk.db.custom;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseImpl;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;

/**
 * The encrypted database implementation, over the SQLite.org bindings (org.sqlite): chosen by
 * naming this class in SdkPreferences.setDatabaseImpl; EncryptionManager keys each database it
 * opens while EncryptionPreferences says databases are encrypted.
 */
public class CustomDatabaseImpl implements SdkDatabaseImpl {
    @Override
    public SdkDatabaseOpenHelper createOpenHelper(Context context, String name, int version,
            SdkDatabaseOpenHelper.LifeCycleListener listener) {
        return new CustomDatabaseOpenHelperWrapper(context, name, version, listener);
    }
}
