/*
 * Queries the PackageManager about the app's own package. It checks whether a service, receiver or
 * content provider is declared and enabled, whether a permission is granted, and what a manifest
 * meta-data entry holds. Each check starts from false or null and swallows NameNotFoundException.
 * A missing component, or a null PackageManager, therefore reads as not defined instead of raising
 * an error.
 */
package co.ralbevio.mobile.push.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

public class AndroidManifestHelper {

    /**
     * Private constructor: the class only offers static helpers.
     */
    private AndroidManifestHelper() {
        // empty
    }

    public static boolean isServiceDefinedInManifest(Context context, Class cls) {

        // Delegates with the class's fully qualified name, which is what ComponentName expects as
        // the class part.
        return isServiceDefinedInManifest(context, cls.getName());
    }

    public static boolean isServiceDefinedInManifest(Context context, String cls) {

        boolean defined = false;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // The component is looked up under the app's package name, whatever Java package
                // the class itself is in.
                ComponentName component = new ComponentName(context.getPackageName(), cls);
                ServiceInfo info = pm.getServiceInfo(component,
                        PackageManager.GET_SERVICES);
                if (info != null) {
                    // A declared but disabled service still yields false, because the result is
                    // isEnabled() and not just the presence of info.
                    defined = info.isEnabled();
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // ignore
            }
        }

        return defined;
    }

    public static boolean isPermissionGranted(Context context, String permission) {

        boolean defined = false;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // The permission is checked for this app's package; with no PackageManager the answer
            // stays false.
            defined = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }

        return defined;
    }

    public static boolean isReceiverDefinedInManifest(Context context, Class receiverClass) {

        boolean defined = false;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // Same lookup as for services, but through getReceiverInfo. A receiver that is
                // declared but disabled also reports false.
                ComponentName component = new ComponentName(context.getPackageName(), receiverClass.getName());
                ActivityInfo info = pm.getReceiverInfo(component, PackageManager.GET_RECEIVERS);
                if (info != null) {
                    defined = info.isEnabled();
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // ignore
            }
        }

        return defined;
    }

    public static boolean isContentProviderDefinedInManifest(Context context, Class providerClass) {

        boolean defined = false;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ComponentName component = new ComponentName(context.getPackageName(), providerClass.getName());
                // Provider lookup follows the same pattern: the result is true only when the
                // provider is found and enabled.
                ProviderInfo info = pm.getProviderInfo(component, PackageManager.GET_PROVIDERS);
                if (info != null) {
                    defined = info.isEnabled();
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // ignore
            }
        }

        return defined;
    }

    public static String getApplicationMetaDataFromManifest(Context context, String name) {

        String value = null;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // Loads the application-level meta-data bundle. A missing bundle or a missing key
                // leaves value null.
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    Object property = info.metaData.get(name);
                    if (property != null) {
                        // Non-string values are converted with String.valueOf, e.g. an integer
                        // entry 5 returns "5" and a boolean true returns "true".
                        value = String.valueOf(property);
                    }
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // ignore
            }
        }

        return value;
    }

}
