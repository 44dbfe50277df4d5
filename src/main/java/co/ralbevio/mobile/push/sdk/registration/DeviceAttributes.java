/*
 * Builds the device's current attributes as a JSON object and compares them with the copy last
 * stored in Preferences. It returns only the attributes that differ and then stores the new set,
 * so each change is reported once. The locale can also be updated and stored on its own.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The device's attributes (app and OS version, model, locale, carrier, SDK version) and which of
 * them changed since they were last sent.
 */
public class DeviceAttributes {
    /**
     * Holds the JSON of the attributes as last stored, with "{}" as the default.
     */
    private static final String STORED_KEY = "deviceAttributes";

    static JSONObject getDeviceAttributes(Context context) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject attributes = new JSONObject();
        String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // A null versionName, like a null carrier below, is stored as "", so every key has a
        // string value to compare.
        attributes.put(RegistrationPreferences.DEVICE_ATTRIBUTE_APPLICATION_VERSION, appVersion == null ? "" : appVersion);
        attributes.put(RegistrationPreferences.DEVICE_ATTRIBUTE_OS_VERSION, Build.VERSION.RELEASE);
        attributes.put(RegistrationPreferences.DEVICE_ATTRIBUTE_DEVICE_MODEL, Build.MODEL);
        attributes.put(RegistrationPreferences.DEVICE_ATTRIBUTE_LOCALE, Locale.getDefault().toString());
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        attributes.put(RegistrationPreferences.DEVICE_ATTRIBUTE_CARRIER, carrier == null ? "" : carrier);
        attributes.put(RegistrationPreferences.DEVICE_ATTRIBUTE_SDK_VERSION, MceSdk.getSdkVerNumber());
        return attributes;
    }

    static void storeDeviceAttributes(Context context, JSONObject attributes) {
        Preferences.setString(context, STORED_KEY, attributes.toString());
    }

    /** The attributes whose value differs from the stored one; they are stored as sent. */
    public static List<Attribute> getUpdatedAttributes(Context context) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject current = getDeviceAttributes(context);
        // With nothing stored, every key misses, so the first call returns all six attributes.
        JSONObject stored = new JSONObject(Preferences.getString(context, STORED_KEY, "{}"));
        List<Attribute> changed = new ArrayList<>();
        for (Iterator<String> keys = current.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = current.getString(key);
            // optString with a null fallback makes a missing key unequal to any value. For
            // example, a locale change from en_US to de_DE, with nothing else changed, returns one
            // attribute.
            if (!value.equals(stored.optString(key, null))) {
                changed.add(new StringAttribute(key, value));
            }
        }
        if (!changed.isEmpty()) {
            // Stored only when something changed, and the whole current set replaces the stored
            // one.
            storeDeviceAttributes(context, current);
        }
        return changed;
    }

    /** The current locale as an attribute, stored as sent. */
    public static Attribute updateLocaleAttribute(Context context) {
        String locale = Locale.getDefault().toString();
        try {
            JSONObject stored = new JSONObject(Preferences.getString(context, STORED_KEY, "{}"));
            // Only the locale key changes, and the other stored values stay as they were, so a
            // later comparison still reports changes to them.
            stored.put(RegistrationPreferences.DEVICE_ATTRIBUTE_LOCALE, locale);
            storeDeviceAttributes(context, stored);
        } catch (JSONException e) {
            // the stored copy is rebuilt on the next comparison
        }
        // The attribute is returned even when storing it failed.
        return new StringAttribute(RegistrationPreferences.DEVICE_ATTRIBUTE_LOCALE, locale);
    }
}
