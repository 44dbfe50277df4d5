/*
 * A notification action whose payload is read as string pairs: getPayloadKeys, then
 * getPayloadValue for each key.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import java.util.Set;

/** A notification action: its type, its name and its payload entries. */
public interface Action {
    Set<String> getPayloadKeys();

    String getPayloadValue(String key);

    String getName();

    String getType();
}
