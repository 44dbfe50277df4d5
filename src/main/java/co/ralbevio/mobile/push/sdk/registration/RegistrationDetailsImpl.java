/*
 * Immutable snapshot of a channel id, user id and push token, which the registration client builds
 * from stored preferences; push registration is judged from the token alone.
 */
package co.ralbevio.mobile.push.sdk.registration;

import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;

public class RegistrationDetailsImpl implements RegistrationDetails {
    private final String channelId;
    private final String userId;
    private final String pushToken;

    RegistrationDetailsImpl(String channelId, String userId, String pushToken) {
        this.channelId = channelId;
        this.userId = userId;
        this.pushToken = pushToken;
    }

    @Override
    public boolean isPushRegistered() {
       // Null, empty or whitespace-only tokens count as unregistered, e.g. "  " trims to "" and
       // gives false.
       return pushToken != null && !pushToken.trim().isEmpty();
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getPushToken() {
        return pushToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
