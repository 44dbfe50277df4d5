/*
 * The expanded form of a notification: its buttons, big text or image URL, and style.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

public interface Expandable {
    Action[] getActions();

    String getCustomBigText();

    String getCustomImageUrl();

    ExpandableType getType();

    String getValue();
}
