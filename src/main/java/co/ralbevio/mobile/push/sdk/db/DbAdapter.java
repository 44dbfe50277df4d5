/*
 * Holds the process-wide cached SdkDatabaseImpl and deletes SQLite database files together with
 * their side files.
 */
package co.ralbevio.mobile.push.sdk.db;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseImpl;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.File;

/**
 * Gives the database implementation named in SdkPreferences (by default the Android one), created
 * once by reflection and then kept.
 */
public class DbAdapter {
    private static final String TAG = "DbAdapter";
    private static SdkDatabaseImpl databaseImpl;
    private static String databaseImplName;

    /** Null when the named class cannot be created. */
    public static synchronized SdkDatabaseImpl getDatabaseImpl(Context context) {
        String name = SdkPreferences.getDatabaseImpl(context);
        // Rebuilds the implementation when nothing is cached or when the configured class name has
        // changed since the last build. The class needs a public no-argument constructor.
        if (databaseImpl == null || !name.equals(databaseImplName)) {
            try {
                databaseImpl = (SdkDatabaseImpl) Class.forName(name).getConstructor().newInstance();
                databaseImplName = name;
            } catch (Exception e) {
                Logger.e(TAG, "Failed to create database implementation " + name, e);
                // On failure, the earlier cached instance and its name stay in place, but this
                // call still returns null.
                return null;
            }
        }
        return databaseImpl;
    }

    /** Deletes a database file and its journal files. */
    public static boolean deleteDatabase(String path) {
        if (path == null) {
            return false;
        }
        boolean deleted = new File(path).delete();
        for (String suffix : new String[]{"-journal", "-shm", "-wal"}) {
            new File(path + suffix).delete();
        }
        // Only the main file's deletion decides the result; side files that are missing or not
        // deleted are ignored.
        return deleted;
    }
}
