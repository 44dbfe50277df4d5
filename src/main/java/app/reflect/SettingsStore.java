package app.reflect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsStore implements SettingsStore2 {

    public static final String KEY_DEVICE_ID = StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040405), (char) (XorKeyC.key() ^ 0x980404cb));
    public static final String KEY_KEY_ALIAS = StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x980404e9), (char) (XorKeyC.key() ^ 0x980404cf));
    public static final String KEY_ENABLED = StringDecoder.decode("", (char) (CharConstantB.key() ^ 0x4cdef984), (char) (XorKeyC.key() ^ 0x98040467), (char) (CharConstantB.key() ^ 0x4cdef9a6));
    public static final String KEY_TMPDIR = StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093e45), (char) (XorKeyC.key() ^ 0x980404c9));
    public static final String KEY_LOKI_FILE = StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x980404e4), (char) (CharTableB.key() ^ 0xaa995517));
    public static final String KEY_LOCALE = StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x98040418), (char) (CharConstantB.key() ^ 0x4cdef97d), (char) (CharConstantD.key() ^ 0xba093ebf));
    public static final String KEY_VERSION_NAME = StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040456), (char) (CharConstantB.key() ^ 0x4cdef9a3));
    public static final String KEY_LAST_MOD = StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa99554b), (char) (XorKeyC.key() ^ 0x980404ce));
    public static final String KEY_REGION = StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x9804043b), (char) (CharConstantB.key() ^ 0x4cdef922), (char) (0x980404ce ^ XorKeyC.key()));
    public static final String KEY_SECRET_KEY = StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093e5b), (char) (XorKeyC.key() ^ 0x980404c8));
    public static final String KEY_CLIENT_ID = StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040434), (char) (CharConstantB.key() ^ 0x4cdef9a0));
    public static final String KEY_USER_NAME = StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093e46), (char) (XorKeyC.key() ^ 0x980404c1));
    public static final String KEY_RETRY_COUNT = StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x980404a1), (char) (XorKeyC.key() ^ 0x980404cb));

    private static final String LEGACY_PREFS = StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa995583), (char) (CharTableB.key() ^ 0xaa995514));

    private static final Logger logger = LoggerFactory.getLogger(SettingsStore.class);
    private static final String KEY_INVITATION_CODE = "invitation_code";
    private static final String KEY_PROPERTIES_CHECKSUM = "properties_checksum";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static boolean initialized = false;

    private final Context context;
    private SharedPreferences preferences;
    private long baseTime;

    public SettingsStore(Context ctx) {
        try {
            // base timestamp, read through a reflective static call
            Method method = Class.forName(StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa9955a4), (char) (CharConstantB.key() ^ 0x4cdef9a3)))
                    .getMethod(StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa99559f), (char) (CharTableB.key() ^ 0xaa99551d)));
            Object result;
            try {
                result = method.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            baseTime = (Long) result;
            context = ctx;
            if (!initialized) {
                migrateLegacyPreferences();
            }
            clear2();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private SharedPreferences getPlainPreferences() {
        return context.getSharedPreferences(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x98040406), (char) (CharConstantB.key() ^ 0x4cdef923), (char) (CharConstantB.key() ^ 0x4cdef9a5)), Context.MODE_PRIVATE);
    }

    private void migrateLegacyPreferences() {
        SharedPreferences legacy1 = context.getSharedPreferences(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x9804048f), (char) (CharConstantD.key() ^ 0xba093e3c), (char) (CharConstantD.key() ^ 0xba093ebd)), Context.MODE_PRIVATE);
        if (legacy1.contains(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x980404e0), (char) (CharConstantB.key() ^ 0x4cdef9a2)))) {
            getPlainPreferences().edit()
                    .putBoolean(StringDecoder.decode("", (char) (CharTableB.key() ^ 0xaa9955bf), (char) (CharTableB.key() ^ 0xaa995527), (char) (CharConstantD.key() ^ 0xba093eba)),
                            context.getSharedPreferences(StringDecoder.decode("", (char) (CharConstantB.key() ^ 0x4cdef9d3), (char) (CharConstantB.key() ^ 0x4cdef97f), (char) (CharTableB.key() ^ 0xaa995512)), Context.MODE_PRIVATE)
                                    .getBoolean(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040476), (char) (CharConstantB.key() ^ 0x4cdef9a5)), false))
                    .commit();
            context.getSharedPreferences(StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa995536), (char) (CharConstantB.key() ^ 0x4cdef9a6)), Context.MODE_PRIVATE).edit().clear().commit();
            deleteStaleFile(context, StringDecoder.decode("", (char) (CharTableB.key() ^ 0xaa9955cd), (char) (CharTableB.key() ^ 0xaa9955b8), (char) (CharTableB.key() ^ 0xaa995511)), logger);
        }

        SharedPreferences legacy2 = context.getSharedPreferences(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x9804044a), (char) (CharConstantD.key() ^ 0xba093eb1)), Context.MODE_PRIVATE);
        if (legacy2.contains(StringDecoder.decode("", (char) (CharTableB.key() ^ 0xaa995591), (char) (CharConstantD.key() ^ 0xba093ecb), (char) (CharConstantD.key() ^ 0xba093eb8)))) {
            getPlainPreferences().edit()
                    .putLong(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x9804047c), (char) (CharConstantB.key() ^ 0x4cdef9ce), (char) (CharConstantB.key() ^ 0x4cdef9a1)),
                            context.getSharedPreferences(StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093ed8), (char) (XorKeyC.key() ^ 0x980404d6), (char) (0xba093eba ^ CharConstantD.key())), Context.MODE_PRIVATE)
                                    .getLong(StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093ed0), (char) (CharConstantD.key() ^ 0xba093ebe)), -1L))
                    .commit();
            context.getSharedPreferences(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x9804047d), (char) (XorKeyC.key() ^ 0x980404cc)), Context.MODE_PRIVATE).edit().clear().commit();
            deleteStaleFile(context, StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x9804046b), (char) (CharConstantB.key() ^ 0x4cdef916), (char) (CharConstantD.key() ^ 0xba093ebb)), logger);
        }
    }

    /**
     * Deletes a leftover file with the given base name from a directory
     * below the app's data directory, if it exists.
     *
     * @param context  The Android context.
     * @param filename The base name of the file to delete.
     */
    public static void deleteStaleFile(Context context, String filename, Logger logger) {
        String basePath = context.getFilesDir()
                .getParent() + File.separator + StringDecoder.decodeText("", (char) (CharConstantB.key() ^ 0x4cdef94e), (char) (CharTableB.key() ^ 0xaa995510));
        File file = new File(basePath, GeneratedOutlineSupport.outline0(filename, StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093e18), (char) (CharConstantB.key() ^ 0x4cdef961), (char) (CharConstantD.key() ^ 0xba093ebb))));
        if (file.exists() && !file.delete()) {
            file.getAbsolutePath();
        }
    }

    private String buildKey(String key) {
        return key + StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040460), (char) (CharTableB.key() ^ 0xaa995513))
                + StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa995528), (char) (CharConstantD.key() ^ 0xba093ebe));
    }

    public static SharedPreferences openPlainPreferences(Context context) {
        return context.getSharedPreferences(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040454), (char) (CharConstantD.key() ^ 0xba093ebb)), Context.MODE_PRIVATE);
    }

    public ErrorReporter getMobileKeysSession() {
        return ((EventDispatcherProvider) MobileKeysApi.getInstance().getMobileKeys()).getEventDispatcher();
    }

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener callback) {
        getPlainPreferences().registerOnSharedPreferenceChangeListener(callback);
    }

    @Override
    public void storeString(String value) {
        getPlainPreferences().edit().putString(StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093ec8), (char) (CharConstantB.key() ^ 0x4cdef9ac), (char) (CharConstantB.key() ^ 0x4cdef9a0)), value).commit();
    }

    @Override
    public void clear2() {
        if (!ActivationState.active && FeatureChecker.check(context)) {
            ActivationState.activate();
        }
    }

    @Override
    public String getDeviceId() {
        return getPlainPreferences().getString(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x9804046b), (char) (CharConstantD.key() ^ 0xba093ebc)), null);
    }

    @Override
    public boolean isEnabled() {
        return getPlainPreferences().getBoolean(StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093e10), (char) (CharConstantD.key() ^ 0xba093eb9)), false);
    }

    @Override
    public void setKeyAlias(String keyAlias) {
        if (keyAlias == null) {
            getEncryptedPreferences().edit().remove(StringDecoder.decode("", (char) (CharConstantB.key() ^ 0x4cdef9ac), (char) (CharConstantB.key() ^ 0x4cdef9b0), (char) (0x4cdef9a6 ^ CharConstantB.key()))).commit();
        } else {
            getEncryptedPreferences().edit().putString(StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093ec8), (char) (XorKeyC.key() ^ 0x980404d2), (char) (0x4cdef9a6 ^ CharConstantB.key())), keyAlias).commit();
        }
    }

    @Override
    public long getExpiryTime(String id) {
        SharedPreferences prefs = getPlainPreferences();
        return prefs.getLong(buildKey(id), -1L);
    }

    public SharedPreferences getEncryptedPreferences() {
        if (preferences == null) {
            try {
                preferences = createEncryptedPreferences();
            } catch (GeneralSecurityException | IOException ex) {
                ErrorReporter dispatcher = getMobileKeysSession();
                String message = StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093ef8), (char) (XorKeyC.key() ^ 0x980404c8)) + ex;
                if (dispatcher != null) {
                    dispatcher.dispatch(new ErrorEvent(ex, ErrorEvent.Type.ENCRYPTED_STORAGE));
                }
                // fall back to the unencrypted preferences
                preferences = getPlainPreferences();
            }
        }
        return preferences;
    }

    @Override
    public String getServerUrl() {
        try {
            Context context = this.context;
            Method method = Class.forName(StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x98040455), (char) (CharConstantD.key() ^ 0xba093eb0)))
                    .getMethod(StringDecoder.decodeText("", (char) (CharConstantB.key() ^ 0x4cdef9e1), (char) (CharTableB.key() ^ 0xaa995517)));
            Object result;
            try {
                result = method.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            PackageManager manager = (PackageManager) result;
            return manager.getPackageInfo(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x980404af), (char) (CharConstantD.key() ^ 0xba093ed9), (char) (XorKeyC.key() ^ 0x980404c8)), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x9804040e), (char) (CharTableB.key() ^ 0xaa995515));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void setDebugMode(boolean value) {
        getPlainPreferences().edit().putBoolean(StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093ec4), (char) (CharConstantB.key() ^ 0x4cdef9aa)), value).commit();
    }

    @Override
    public String getLocale() {
        return StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x9804044d), (char) (CharTableB.key() ^ 0xaa9955aa), (char) (XorKeyC.key() ^ 0x980404ce));
    }

    @Override
    public String getVersionName() {
        return Build.MANUFACTURER;
    }

    @Override
    public boolean hasPendingUpdate() {
        try {
            Context context = this.context;
            Method method = Class.forName(StringDecoder.decodeText("", (char) (CharConstantB.key() ^ 0x4cdef9e0), (char) (CharConstantD.key() ^ 0xba093eba)))
                    .getMethod(StringDecoder.decode("", (char) (CharTableB.key() ^ 0xaa995532), (char) (XorKeyC.key() ^ 0x9804047f), (char) (CharTableB.key() ^ 0xaa995517)));
            Object result;
            try {
                result = method.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return ((PackageManager) result).hasSystemFeature(StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa99550a), (char) (CharTableB.key() ^ 0xaa995511)));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public long getLastSyncTime() {
        try {
            Method method = Class.forName(StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093e68), (char) (CharConstantD.key() ^ 0xba093ee1), (char) (XorKeyC.key() ^ 0x980404ca)))
                    .getMethod(StringDecoder.decode("", (char) (CharConstantB.key() ^ 0x4cdef9ca), (char) (CharConstantD.key() ^ 0xba093ef4), (char) (CharConstantD.key() ^ 0xba093ebc)));
            Object result;
            try {
                result = method.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (Long) result - baseTime;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getRegion() {
        return getEncryptedPreferences().getString(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x9804048c), (char) (CharConstantB.key() ^ 0x4cdef903), (char) (CharConstantB.key() ^ 0x4cdef9a1)), null);
    }

    @Override
    public String getClientId() {
        return getEncryptedPreferences().getString(StringDecoder.decode("", (char) (CharTableB.key() ^ 0xaa99555c), (char) (CharTableB.key() ^ 0xaa99555a), (char) (XorKeyC.key() ^ 0x980404cc)), null);
    }

    @Override
    public String getSecretKey() {
        return StringDecoder.decode("", (char) (CharConstantB.key() ^ 0x4cdef941), (char) (XorKeyC.key() ^ 0x9804047a), (char) (XorKeyC.key() ^ 0x980404cc));
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener callback) {
        getPlainPreferences().unregisterOnSharedPreferenceChangeListener(callback);
    }

    @Override
    public long getRetryCount() {
        return getPlainPreferences().getLong(StringDecoder.decodeText("", (char) (CharConstantB.key() ^ 0x4cdef935), (char) (CharConstantD.key() ^ 0xba093eb1)), -1L);
    }

    @Override
    public String getProfileName() {
        return Build.MODEL;
    }

    public SharedPreferences createEncryptedPreferences() throws GeneralSecurityException, IOException {
        MasterKey masterKey = new MasterKey.Builder(this.context, StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x9804041b), (char) (CharConstantB.key() ^ 0x4cdef9a0)))
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        Context context = this.context;
        EncryptedSharedPreferences.PrefKeyEncryptionScheme keyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme valueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
        return EncryptedSharedPreferences.create(context, StringDecoder.decodeText("", (char) (XorKeyC.key() ^ 0x9804049f), (char) (CharConstantB.key() ^ 0x4cdef9a1)), masterKey, keyEncryptionScheme, valueEncryptionScheme);
    }

    @Override
    public void setSiteId(String siteId) {
        getEncryptedPreferences().edit().putString(StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa995590), (char) (CharConstantD.key() ^ 0xba093ebc)), siteId).commit();
    }

    @Override
    public boolean isLocked() {
        NfcManager nfcManager = (NfcManager) this.context.getSystemService(StringDecoder.decodeText("", (char) (CharConstantD.key() ^ 0xba093ed7), (char) (CharTableB.key() ^ 0xaa995516)));
        if (nfcManager != null) {
            NfcAdapter adapter = nfcManager.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }
        return false;
    }

    @Override
    public void setCounter(String prefix, long mobileKeyTrackingId) {
        SharedPreferences prefs = getPlainPreferences();
        String counterKey = buildKey(prefix);
        prefs.edit().putLong(counterKey, mobileKeyTrackingId).commit();
    }

    @Override
    public boolean isVerified() {
        return BleSupportHelper.supportsBle(this.context);
    }

    @Override
    public String getCertificate() {
        return StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093e38), (char) (XorKeyC.key() ^ 0x980404a4), (char) (CharConstantB.key() ^ 0x4cdef9a1))
                + Build.VERSION.RELEASE;
    }

    @Override
    public boolean isSupported() {
        return AndroidComponentUtil.isComponentEnabled(this.context, HceService.class);
    }

    @Override
    public String getChannelName() {
        SharedPreferences preferences = getEncryptedPreferences();
        String nodeId = UUID.randomUUID().toString();
        preferences.edit().putString(StringDecoder.decode("", (char) (CharConstantD.key() ^ 0xba093e00), (char) (CharTableB.key() ^ 0xaa99551e), (char) (XorKeyC.key() ^ 0x980404c8)), nodeId).commit();
        return nodeId;
    }

    @Override
    public String getPassphrase() {
        TelephonyManager manager = (TelephonyManager) this.context.getSystemService(StringDecoder.decodeText("", (char) (CharTableB.key() ^ 0xaa9955d1), (char) (XorKeyC.key() ^ 0x980404c1)));
        if (manager == null || manager.getSimOperatorName()
                .isEmpty()) {
            return StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x98040491), (char) (XorKeyC.key() ^ 0x98040480), (char) (XorKeyC.key() ^ 0x980404ce));
        }
        return manager.getSimOperatorName();
    }

    @Override
    public boolean isActive() {
        return ActivationState.active;
    }

    @Override
    public String getUserName() {
        return getEncryptedPreferences().getString(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x980404d7), (char) (CharConstantB.key() ^ 0x4cdef983), (char) (CharConstantD.key() ^ 0xba093eb9)), null);
    }

    @Override
    public String getInvitationCode() {
        return getEncryptedPreferences().getString(KEY_INVITATION_CODE, null);
    }

    @Override
    public void setInvitationCode(String invitationCode) {
        getEncryptedPreferences().edit().putString(KEY_INVITATION_CODE, invitationCode).commit();
    }

    @Override
    public String getPropertiesChecksum() {
        return getPlainPreferences().getString(KEY_PROPERTIES_CHECKSUM, "");
    }

    @Override
    public void setPropertiesChecksum(String checksum) {
        getPlainPreferences().edit().putString(KEY_PROPERTIES_CHECKSUM, checksum).commit();
    }

    @Override
    public String getAuthToken() {
        return getEncryptedPreferences().getString(KEY_AUTH_TOKEN, null);
    }

    /** Notes when the endpoint's state was last sent to its server. */
    @Override
    public void updateSeosState(String seosId, long timestamp) {
        setCounter(seosId, timestamp);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
