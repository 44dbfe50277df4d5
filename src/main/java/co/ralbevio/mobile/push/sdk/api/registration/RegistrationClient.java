/*
 * Starts the SDK with its configuration and answers questions about app key, registration details
 * and state.
 */
package co.ralbevio.mobile.push.sdk.api.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.SdkState;

public interface RegistrationClient {
    void start(Context context, MceSdkConfiguration mceSdkConfiguration);

    String getAppKey(Context context);

    RegistrationDetails getRegistrationDetails(Context context);

    boolean isSdkInitiated(Context context);

    SdkState getSdkState(Context context);
}
