package co.ralbevio.mobile.push.sdk.api.notification;

/**
 * Exposes the app's notification preferences.
 */
public interface NotificationsClient {
    NotificationsPreference getNotificationsPreference();
}
