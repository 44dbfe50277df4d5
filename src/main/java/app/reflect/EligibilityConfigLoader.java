/*
 * Reads the URL from the app's own manifest meta-data, and every way of not finding it becomes a
 * DeviceEligibilityException.
 */
package app.reflect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.DeviceEligibilityException;

/** Where the device-eligibility server is: the app's manifest meta-data {@value #URL_KEY}. */
public final class EligibilityConfigLoader {
    public static final String URL_KEY = "com.assaabloy.mobilekeys.eligibility_url";

    private EligibilityConfigLoader() {
    }

    public static String loadConfig(Context context) throws DeviceEligibilityException {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without a meta-data bundle the lookup yields null, which the next check rejects like
            // a missing key.
            String url = info.metaData == null ? null : info.metaData.getString(URL_KEY);
            // An empty string counts as missing, so an entry that is declared but blank also
            // fails.
            if (url == null || url.isEmpty()) {
                throw new DeviceEligibilityException("No " + URL_KEY + " in the manifest", null);
            }
            return url;
        } catch (PackageManager.NameNotFoundException e) {
            throw new DeviceEligibilityException("The app's own package is not found", e);
        }
    }
}
