/*
 * Describes one attribute change to the app: its scope, its kind, and either the attributes
 * (update) or the keys (delete).
 */
package co.ralbevio.mobile.push.sdk.api.attribute;

import java.util.List;

public interface AttributesOperation {
    /**
     * AttributesManager puts these names into broadcast extras, so renaming them changes what
     * receivers read.
     */
    enum Type { updateAttributes, deleteAttributes }

    boolean isChannel();

    List<String> getAttributeKeys();

    List<Attribute> getAttributes();

    Type getType();
}
