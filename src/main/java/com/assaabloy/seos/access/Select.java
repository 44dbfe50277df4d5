/*
 * Immutable selection target built only through the two factories, so a null ADF can come from
 * selectEmptySeos alone.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.domain.Oid;

/** What a session selects: the empty applet, or one key's ADF (by OID). */
public final class Select {
    private final Oid adf;

    private Select(Oid adf) {
        this.adf = adf;
    }

    public static Select selectEmptySeos() {
        return new Select(null);
    }

    public static Select extendedSelectAdf(Oid adf) {
        if (adf == null) {
            throw new IllegalArgumentException("An ADF is required");
        }
        return new Select(adf);
    }

    public Oid adf() {
        return adf;
    }
}
