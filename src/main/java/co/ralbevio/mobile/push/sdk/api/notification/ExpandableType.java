/*
 * Returned by Expandable.getType to choose how the expanded notification is built.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

/** How an expanded notification shows: big text, a big picture or the app's own content. */
public enum ExpandableType {
    text, image, custom
}
