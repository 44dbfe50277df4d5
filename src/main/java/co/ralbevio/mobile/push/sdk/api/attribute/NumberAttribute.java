/*
 * Attribute typed "number" whose getValue narrows the stored Object to Number.
 */
package co.ralbevio.mobile.push.sdk.api.attribute;

public class NumberAttribute extends Attribute {
    public NumberAttribute(String key, Number value) {
        super(key, NUMBER_TYPE, value);
    }

    @Override
    public Number getValue() {
        return (Number) super.getValue();
    }
}
