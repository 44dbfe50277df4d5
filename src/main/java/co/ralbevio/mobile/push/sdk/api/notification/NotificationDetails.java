/*
 * Read-only view of an alert: its text, action, expanded form, and sound, vibration, lights, badge
 * and priority settings.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

/** Everything a received alert says about the notification to show. */
public interface NotificationDetails {
    String getType();

    String getPayload();

    Action getAction();

    String getSubject();

    String getMessage();

    String getIcon();

    Expandable getExpandable();

    boolean isSensitive();

    boolean isHighPriority();

    boolean isSoundEnabled();

    /**
     * Boxed, so it can be null; unboxing it without a check throws.
     */
    Integer getSound();

    boolean isVibrateEnabled();

    long[] getVibrationPattern();

    boolean isLightsEnabled();

    int[] getLights();

    int getBadge();

    MceNotificationPayload getMceNotificationPayload();
}
