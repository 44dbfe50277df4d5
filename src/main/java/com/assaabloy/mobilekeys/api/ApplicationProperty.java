/*
 * An immutable key/value pair whose key enum has the single constant PUSH_ID; the constructor
 * refuses a null key or value with IllegalArgumentException.
 */
package com.assaabloy.mobilekeys.api;

/** A key/value property the app reports to the endpoint server. */
public final class ApplicationProperty {
    public enum Key {
        PUSH_ID
    }

    private final Key key;
    private final String value;

    public ApplicationProperty(Key key, String value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("key and value are required");
        }
        this.key = key;
        this.value = value;
    }

    public Key key() {
        return key;
    }

    public String value() {
        return value;
    }
}
