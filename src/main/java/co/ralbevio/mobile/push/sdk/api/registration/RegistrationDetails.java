package co.ralbevio.mobile.push.sdk.api.registration;

/**
 * The channel id is what MessagingApi checks to decide whether registration has completed.
 */
public interface RegistrationDetails {
    boolean isPushRegistered();

    String getChannelId();

    String getPushToken();

    String getUserId();
}
