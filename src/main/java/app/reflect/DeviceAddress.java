/*
 * An immutable holder filled once by its constructor, with every accessor returning the stored
 * field as given. getName and rawValue both return the same name field, so the two can never
 * disagree.
 */
package app.reflect;

import java.util.UUID;

/** What was read from one reader's advertisement: an id, its opening parameters, its name and flags. */
public final class DeviceAddress {
    private final UUID id;
    private final OpeningParams payload;
    private final String name;
    private final int flags;

    public DeviceAddress(UUID id, OpeningParams payload, String name, int flags) {
        this.id = id;
        this.payload = payload;
        this.name = name;
        this.flags = flags;
    }

    public UUID id() {
        return id;
    }

    public OpeningParams payload() {
        return payload;
    }

    public String getName() {
        return name;
    }

    /** The name as advertised. */
    public String rawValue() {
        return name;
    }

    public int flags() {
        return flags;
    }
}
