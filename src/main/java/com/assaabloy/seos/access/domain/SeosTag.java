/*
 * Wraps an int tag as a value type so tags can be compared and used as keys.
 */
package com.assaabloy.seos.access.domain;

/** The tag of a data object in the applet. */
public final class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the int only, so any two instances built from the same number are equal.
        return o instanceof SeosTag && ((SeosTag) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }
}
