/*
 * Holds an expandable notification section: its type, its value, a fixed action array and an
 * optional custom text and image URL. convertToRegularTypeFromCustom rewrites a custom expandable
 * into a text or image one, using those custom properties.
 */
package co.ralbevio.mobile.push.sdk.notification;

import co.ralbevio.mobile.push.sdk.api.notification.Action;
import co.ralbevio.mobile.push.sdk.api.notification.Expandable;
import co.ralbevio.mobile.push.sdk.api.notification.ExpandableType;

public class ExpandableImpl implements Expandable {

    private final Action[] actions;
    private ExpandableType type;
    private String value;

    private String customBigText = null;
    private String customImageUrl = null;

    ExpandableImpl(ExpandableType type, String value, Action[] actions) {
        this.type = type;
        this.value = value;
        this.actions = actions;
    }

    /**
     * Text wins over image: with both set, the result is text holding the big text; with neither
     * set, it becomes text with an empty value.
     */
    void convertToRegularTypeFromCustom() {
        if (customBigText != null) {
            type = ExpandableType.text;
            value = customBigText;
        } else if (customImageUrl != null) {
            type = ExpandableType.image;
            value = customImageUrl;
        } else {
            type = ExpandableType.text;
            value = "";
        }
    }

    @Override
    public Action[] getActions() {
        return actions;
    }

    @Override
    public String getCustomBigText() {
        return customBigText;
    }

    @Override
    public String getCustomImageUrl() {
        return customImageUrl;
    }

    @Override
    public ExpandableType getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * AlertProcessor calls this only for the custom type; either value may be null.
     */
    public void setCustomProperties(String customBigText, String customImageUrl) {
        this.customBigText = customBigText;
        this.customImageUrl = customImageUrl;
    }
}
