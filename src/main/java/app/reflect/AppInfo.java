/*
 * Reads the statistics URL from the app's own manifest meta-data. Callers always get a non-null
 * string: no meta-data, no such key, or an unknown package name all give the empty string.
 */
package app.reflect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Where the statistics server is: the app's manifest meta-data {@value #URL_KEY} (empty when not set). */
public final class AppInfo {
    public static final String URL_KEY = "com.assaabloy.mobilekeys.statistics_url";

    private AppInfo() {
    }

    public static String baseUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Android leaves metaData null when the manifest declares no meta-data at all.
            String url = info.metaData == null ? null : info.metaData.getString(URL_KEY);
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
