/*
 * Holds everything needed to show one notification as final fields set once in the constructor,
 * exposing each through the NotificationDetails getters. Nothing is computed or checked, and nulls
 * are stored as given. The vibration pattern and lights arrays are kept by reference, so changes
 * made through the caller or a getter are seen by every reader.
 */
package co.ralbevio.mobile.push.sdk.notification;

import co.ralbevio.mobile.push.sdk.api.notification.Action;
import co.ralbevio.mobile.push.sdk.api.notification.Expandable;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;

public class NotificationDetailsImpl implements NotificationDetails {
    private final String type;
    private final String payload;
    private final Action action;
    private final String subject;
    private final String message;
    private final String icon;
    private final Expandable expandable;
    private final boolean sensitive;
    private final boolean highPriority;
    private final boolean soundEnabled;
    /**
     * Boxed so it can be null, unlike the primitive fields, which always hold a value.
     */
    private final Integer sound;
    private final boolean vibrate;
    private final long[] vibrationPattern;
    private final boolean lights;
    private final int[] lightsPreferences;
    /**
     * A plain int with no range check.
     */
    private final int badge;
    /**
     * The SDK-specific part of the payload, from which NotifActionReceiver.createIntent reads
     * attribution and mailing id.
     */
    private final MceNotificationPayload mceNotificationPayload;

    /**
     * Arguments are positional, and many share a type. The runs of booleans (sensitive,
     * highPriority, soundEnabled) and the pair (vibrate, lights) are told apart only by order, so
     * a swapped argument still compiles.
     */
    public NotificationDetailsImpl(String type, String payload, Action action, String subject, String message, String icon,
            Expandable expandable, boolean sensitive, boolean highPriority, boolean soundEnabled, Integer sound,
            boolean vibrate, long[] vibrationPattern, boolean lights, int[] lightsPreferences, int badge,
            MceNotificationPayload mceNotificationPayload) {
        this.type = type;
        this.payload = payload;
        this.action = action;
        this.subject = subject;
        this.message = message;
        this.icon = icon;
        this.expandable = expandable;
        this.sensitive = sensitive;
        this.highPriority = highPriority;
        this.soundEnabled = soundEnabled;
        this.sound = sound;
        this.vibrate = vibrate;
        this.vibrationPattern = vibrationPattern;
        this.lights = lights;
        this.lightsPreferences = lightsPreferences;
        this.badge = badge;
        this.mceNotificationPayload = mceNotificationPayload;
    }

    @Override public String getType() { return type; }
    @Override public String getPayload() { return payload; }
    @Override public Action getAction() { return action; }
    @Override public String getSubject() { return subject; }
    @Override public String getMessage() { return message; }
    @Override public String getIcon() { return icon; }
    @Override public Expandable getExpandable() { return expandable; }
    @Override public boolean isSensitive() { return sensitive; }
    @Override public boolean isHighPriority() { return highPriority; }
    @Override public boolean isSoundEnabled() { return soundEnabled; }
    @Override public Integer getSound() { return sound; }
    @Override public boolean isVibrateEnabled() { return vibrate; }
    @Override public long[] getVibrationPattern() { return vibrationPattern; }
    @Override public boolean isLightsEnabled() { return lights; }
    @Override public int[] getLights() { return lightsPreferences; }
    @Override public int getBadge() { return badge; }
    @Override public MceNotificationPayload getMceNotificationPayload() { return mceNotificationPayload; }
}
