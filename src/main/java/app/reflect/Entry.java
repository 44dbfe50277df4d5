/*
 * An immutable name and value pair that also remembers the RecordIndex it belongs to.
 */
package app.reflect;

/** A named value of a {@link RecordIndex}. */
public class Entry implements Node {
    private final RecordIndex owner;
    private final String name;
    private final String value;

    public Entry(RecordIndex owner, String name, String value) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    public RecordIndex getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The owner is left out of the hash. A null value counts as 0, while a null name makes
     * hashCode throw.
     */
    @Override
    public int hashCode() {
        return (name.hashCode() * 31) + (value == null ? 0 : value.hashCode());
    }
}
