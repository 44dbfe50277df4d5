/*
 * Immutable holder for a notification action: a type, a name and a string-to-string payload map.
 * Payload lookups go straight to the map passed in, so a key that is not present yields null.
 */
package co.ralbevio.mobile.push.sdk.notification;

import co.ralbevio.mobile.push.sdk.api.notification.Action;

import java.util.Map;
import java.util.Set;

public class ActionImpl implements Action {

    protected final String type;
    protected final String name;
    protected final Map<String, String> payload;

    public ActionImpl(String type, String name, Map<String, String> payload) {
        this.type = type;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public Set<String> getPayloadKeys() {
        // Returns the map's own key view, not a copy.
        return payload.keySet();
    }

    @Override
    public String getPayloadValue(String key) {
        return payload.get(key);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

}
