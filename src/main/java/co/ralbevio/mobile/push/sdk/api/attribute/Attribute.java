/*
 * Base of the typed key/value pairs sent as user or channel attributes; subclasses fix the type
 * string and narrow getValue, and AttributeJson turns them into JSON and back.
 */
package co.ralbevio.mobile.push.sdk.api.attribute;

/**
 * A named, typed value sent to the server as a user or channel attribute.
 */
public abstract class Attribute {
    public static final String STRING_TYPE = "string";
    public static final String NUMBER_TYPE = "number";

    private final String key;
    private final String type;
    /**
     * The only mutable field; it changes only through the protected setValue, so only subclasses
     * can change it.
     */
    private Object value;

    protected Attribute(String key, String type, Object value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    protected void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Type is compared as a field, so a string and a number attribute with the same key and
        // value are never equal.
        if (!(o instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute) o;
        // Key and type must be non-null, since both are dereferenced here and in hashCode; value
        // may be null and equals only another null.
        return key.equals(other.key) && type.equals(other.type)
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Uses the key alone, which stays consistent with equals and stays stable when setValue
        // changes the value.
        return key.hashCode();
    }

    @Override
    public String toString() {
        // A NumberAttribute with key "age" and value 42 prints "number:age=42".
        return type + ":" + key + "=" + value;
    }
}
