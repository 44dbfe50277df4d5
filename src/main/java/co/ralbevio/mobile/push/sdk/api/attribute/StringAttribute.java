/*
 * Attribute typed "string" whose getValue narrows the stored Object to String.
 */
package co.ralbevio.mobile.push.sdk.api.attribute;

public class StringAttribute extends Attribute {
    public StringAttribute(String key, String value) {
        super(key, STRING_TYPE, value);
    }

    @Override
    public String getValue() {
        return (String) super.getValue();
    }
}
