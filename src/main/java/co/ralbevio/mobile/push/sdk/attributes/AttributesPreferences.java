/*
 * Builds the server URLs for user and channel attribute endpoints. The app key, user id and
 * channel id are read from the registration client each time a URL is requested. The channel URL
 * adds the channels and channel-id segments that the user URL leaves out. The context-only methods
 * use getBaseUrl() as the base.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;

public class AttributesPreferences extends Preferences {

    /**
     * A single shared builder for the attribute endpoints.
     */
    static final AttributesUrl URL = new AttributesUrl();

    static class AttributesUrl extends MceServerUrl {

        static final String ATTRIBUTES_PART = "attributes";

        final String getChannelAttributesUrl(String baseURL, Context context) {

            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(
                    context);

            // Segments in order: 3.0, apps, app key, users, user id, channels, channel id,
            // attributes.
            return buildURL(baseURL,
                    "3.0",
                    "apps",
                    MceSdk.getRegistrationClient().getAppKey(context),
                    "users",
                    registrationDetails.getUserId(),
                    "channels",
                    registrationDetails.getChannelId(),

                    ATTRIBUTES_PART);

        }

        final String getUserAttributesUrl(String baseURL, Context context) {

            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(
                    context);

            // Same as the channel URL but ends after the user id with the attributes segment.
            return buildURL(baseURL,
                    "3.0",
                    "apps",
                    MceSdk.getRegistrationClient().getAppKey(context),
                    "users",
                    registrationDetails.getUserId(),

                    ATTRIBUTES_PART);
        }

        /**
         * Uses the base URL from getBaseUrl() instead of a caller-supplied one.
         */
        final String getChannelAttributesUrl(Context context) {
            return getChannelAttributesUrl(getBaseUrl(), context);
        }

        final String getUserAttributesUrl(Context context) {
            return getUserAttributesUrl(getBaseUrl(), context);
        }
    }
}
