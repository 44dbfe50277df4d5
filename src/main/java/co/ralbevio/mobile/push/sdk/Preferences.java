/*
 * Keeps the SDK's key-value settings in one process-wide EncryptedSharedPreferences file, opened
 * lazily on first access with an AES256-GCM master key. Every typed getter and setter goes through
 * getSharedPref, which runs init while the store is still unopened. The first successful init also
 * moves entries out of legacy plain preference files into the encrypted store and deletes those
 * files. Setters and clear write synchronously with commit, and remove uses apply. Dates are kept
 * as epoch milliseconds and string sets as JSON array text. Access while the store cannot be
 * opened ends in a NullPointerException from Objects.requireNonNull.
 */
package co.ralbevio.mobile.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import co.ralbevio.mobile.push.sdk.beacons.BeaconsAvailabilityTracker;
import co.ralbevio.mobile.push.sdk.location.LocationAvailabilityTracker;
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds all shared preferences
 */
public class Preferences {
    private static final String TAG = Preferences.class.getSimpleName();

    /**
     * Its file name differs from each legacy name accepted by the migrate pattern, so migrate
     * never treats the encrypted file itself as a legacy file.
     */
    private static final String PREFS_NAME = "ACOUSTIC_MCE_SDK_DATA_E";

    /**
     * Static and shared by all callers: once assigned, later calls reuse it whatever Context they
     * pass.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Per-process flag set from migrate's result, so the legacy scan and the tracker migrations
     * run on the first successful init of a process.
     */
    private static boolean migrated = false;

    /**
     * Returns false for a null context or when the encrypted preferences cannot be created.
     */
    private static boolean init(Context context) {
        // A null context makes getSharedPref return null, and the requireNonNull in the accessors
        // then throws.
        if (context == null) {
            return false;
        }
        final MasterKey masterKeyAlias;
        try {
            // Building the master key or creating the encrypted file can throw
            // GeneralSecurityException or IOException. Either one makes init return false and
            // leaves sharedPreferences as it was.
            masterKeyAlias = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            sharedPreferences = EncryptedSharedPreferences
                    .create(
                            context,
                            PREFS_NAME,
                            masterKeyAlias,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );

            // Migration runs only after sharedPreferences is assigned because the helper writes
            // through getEditor. With the field still null, getSharedPref would re-enter init and
            // start migrating again.
            if(!migrated) {
                migrated = migrate(context);
                BeaconsAvailabilityTracker.INSTANCE.migratePreference(context);
                LocationAvailabilityTracker.INSTANCE.migratePreference(context);
            }
        } catch ( GeneralSecurityException | IOException e) {
            Logger.e(TAG, "Failed Preferences.init", e);
            return false;
        }

        return true;
    }

    private static SharedPreferences getSharedPref(Context context) {
        // Lazy opening: init is attempted again on every call until one succeeds.
        if(sharedPreferences == null) {
            if(!init(context)) {
                return null;
            }
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // Throws NullPointerException when the store cannot be opened, instead of handing back an
        // editor that writes nowhere.
        return Objects.requireNonNull(getSharedPref(context)).edit();
    }

    public static int getInt(Context context, String key, int defVal) {
        return Objects.requireNonNull(getSharedPref(context)).getInt(key, defVal);
    }

    public static void setInt(Context context, String key, int val) {
        getEditor(context).putInt(key, val).commit();
    }

    public static String getString(Context context, String key, String defVal) {
        return Objects.requireNonNull(getSharedPref(context)).getString(key, defVal);
    }

    public static void setString(Context context, String key, String val) {
        getEditor(context).putString(key, val).commit();
    }

    public static float getFloat(Context context, String key, float defVal) {
        return Objects.requireNonNull(getSharedPref(context)).getFloat(key, defVal);
    }

    public static void setFloat(Context context, String key, float val) {
        getEditor(context).putFloat(key, val).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defVal) {
        return Objects.requireNonNull(getSharedPref(context)).getBoolean(key, defVal);
    }

    public static void setBoolean(Context context, String key, boolean val) {
        // Storing true under MCE_CAN_SYNC_OVERRIDE happens only when PhoneHomeManager appears
        // among the current thread's stack frames; otherwise the call returns without writing.
        // Storing false, and any value under every other key, is written unconditionally.
        if(val && "MCE_CAN_SYNC_OVERRIDE".equals(key)) {
            // Only the phone home manager may enable the sync override
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for(StackTraceElement stackTraceElement : stackTrace) {
                if(stackTraceElement.getClassName().equals(PhoneHomeManager.class.getName())) {
                    getEditor(context).putBoolean(key, true).commit();
                    // One write is enough even when the class appears in several frames.
                    break;
                }
            }
        } else {
            getEditor(context).putBoolean(key, val).commit();
        }
    }

    public static long getLong(Context context, String key, long defVal) {
        return Objects.requireNonNull(getSharedPref(context)).getLong(key, defVal);
    }

    public static void setLong(Context context, String key, long val) {
        getEditor(context).putLong(key, val).commit();
    }

    public static Date getDate(Context context, String key, Date defVal) {
        // -1 marks an unset or null date. For example, setDate(ctx, k, null) stores -1 and getDate
        // then returns defVal. A Date whose time is exactly -1 ms also reads back as defVal.
        long val = Objects.requireNonNull(getSharedPref(context)).getLong(key, -1L);
        if(val == -1) {
            return defVal;
        } else {
            return new Date(val);
        }
    }

    public static void setDate(Context context, String key, Date val) {
        long millis = val != null ? val.getTime() : -1L;
        getEditor(context).putLong(key, millis).commit();
    }

    public static void setStringSet(Context context, String key, Set<String> value) {
        // Stored as JSON array text under a plain string key, so a set of "a" and "b" becomes
        // ["a","b"], in the set's iteration order.
        setString(context, key, new JSONArray(value).toString());
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defVal) {
        // Returns a new HashSet on each call, so changing it does not change the store. A missing
        // key, or text that does not parse as a JSON array, yields defVal.
        String value = getString(context, key, null);
        if(value == null) {
            return defVal;
        }
        try {
            JSONArray jsonArray = new JSONArray(value);
            Set<String> set = new HashSet<String>();
            for(int i = 0; i < jsonArray.length(); i++) {
                set.add(jsonArray.getString(i));
            }
            return set;
        } catch (JSONException e) {
            return defVal;
        }
    }

    public static void remove(Context context, String key) {
        // apply writes to disk asynchronously, unlike the commit used by the setters, although
        // reads made right afterwards already see the removal.
        getEditor(context).remove(key).apply();
    }

    public static void clear(Context context) {
        getEditor(context).clear().commit();
    }

    public static Map<String, ?> getAll(Context context) {
        return Objects.requireNonNull(getSharedPref(context)).getAll();
    }

    private static boolean migrate(Context context) {
        if(context == null) {
            return false;
        }
        // Looks in the app's shared_prefs directory for four legacy file names. listFiles returns
        // null when the directory is missing, and the loop condition turns that into zero
        // iterations.
        final File dataDir = new File(context.getDataDir(), "shared_prefs");
        final Pattern pattern = Pattern.compile("(^ACOUSTIC_MCE_SDK_DATA.xml|^co.ralbevio.mobile.push.WakefulIntentService.xml|^mcecordova.xml|^MCE.xml)");

        final File[] dataDirFiles = dataDir.listFiles();
        for(int i = 0; dataDirFiles != null && i < dataDirFiles.length; i++) {
            final File dataDirFile = dataDirFiles[i];
            final String fileName = dataDirFile.getName();
            final Matcher matcher = pattern.matcher(fileName);
            // matches requires the whole file name to fit one of the alternatives.
            if(matcher.matches()) {
                try {
                    // The file is deleted only after the copy returns. If copying throws, the
                    // catch skips the delete, so the file remains for the scan in the next
                    // process.
                    migrateToEncryptedSharedPreferences(context, fileName.replace(".xml", ""));
                    final boolean deleted = dataDirFile.delete();
                    Logger.e(TAG, fileName + " has been deleted:" + deleted);
                } catch (Exception e) {
                    Logger.e(TAG, "Error migrating preferences.", e);
                }
            }
        }
        // Returns true even when some files failed, so init does not scan again within this
        // process.
        return true;
    }

    private static boolean migrateToEncryptedSharedPreferences(Context context, String sharedPrefFileName) {
        if(context == null) {
            return false;
        }

        Logger.d(TAG, "Preference file needing migration: " + sharedPrefFileName);

        // Opened by name without the .xml suffix because getSharedPreferences adds the extension
        // itself.
        final SharedPreferences unsecuredSharedPreferences = context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);

        if (!unsecuredSharedPreferences.getAll().isEmpty()) {
            migrateToEncryptedSharedPreferencesHelper(context, unsecuredSharedPreferences);
        }

        // Clears whatever the helper left in the plain file; apply performs the clear
        // asynchronously.
        unsecuredSharedPreferences.edit().clear().apply();

        return true;
    }

    private static boolean migrateToEncryptedSharedPreferencesHelper(Context context, SharedPreferences unsecuredSharedPreferences) {
        if(context == null) {
            return false;
        }
        // Each entry is copied into the encrypted store with its own commit and then removed from
        // the plain file. The put method is chosen by the value's runtime type.
        for (Map.Entry<String, ?> preference : unsecuredSharedPreferences.getAll().entrySet()) {
            String key = preference.getKey();
            Object value = preference.getValue();

            Logger.e(TAG, "map values", key);

            if (value instanceof Integer) {
                getEditor(context).putInt(key, (Integer) value).commit();
                unsecuredSharedPreferences.edit().remove(key).apply();
            } else if (value instanceof Boolean) {
                getEditor(context).putBoolean(key, (Boolean) value).commit();
                unsecuredSharedPreferences.edit().remove(key).apply();
            } else if (value instanceof Long) {
                getEditor(context).putLong(key, (Long) value).commit();
                unsecuredSharedPreferences.edit().remove(key).apply();
            } else if (value instanceof Float) {
                getEditor(context).putFloat(key, (Float) value).commit();
                unsecuredSharedPreferences.edit().remove(key).apply();
            } else {
                getEditor(context).putString(key, (String) value).commit();
                unsecuredSharedPreferences.edit().remove(key).apply();
            }
        }
        return true;
    }
}
