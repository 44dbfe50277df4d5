/*
 * Compatibility check that asks the Play services availability API for the device's status and
 * passes only on SUCCESS. The status code is always put into the result text, so a failing code
 * can be read there.
 */
package co.ralbevio.mobile.push.sdk.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * The compatibility check SdkManifestVerifier runs (by name) when the app has Google Play
 * services: it passes when they are installed and usable on the device.
 */
public class GooglePlayServicesTest extends CompatibilityTest {
    @Override
    public Result runTest(Context context) {
        int status = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        return new Result(status == ConnectionResult.SUCCESS, "Google Play services status: " + status, null);
    }
}
