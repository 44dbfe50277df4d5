/*
 * Holds the opening triggers through its mediator base. Once create binds a scanner, it forwards
 * reader listing and opening to it; before that, listing yields an empty list and opening throws.
 */
package com.assaabloy.mobilekeys.api.ble;

import app.reflect.ReaderProvider;

import java.util.Collections;
import java.util.List;

/** The mediator a scan configuration owns: its triggers, and the scanner's readers once scanning runs. */
public class RootOpeningTrigger extends OpeningTriggerMediator {
    private volatile ReaderProvider provider;

    /** Binds the running scanner. */
    public void create(ReaderProvider provider) {
        this.provider = provider;
    }

    public List<Reader> listReaders() {
        // The volatile field is read once into a local, so a concurrent create cannot change it
        // between the null check and the call.
        ReaderProvider current = provider;
        return current == null ? Collections.<Reader>emptyList() : current.listReaders();
    }

    public void openReader(Reader reader, OpeningType openingType) {
        ReaderProvider current = provider;
        if (current == null) {
            throw new IllegalStateException("Not scanning");
        }
        current.open(reader, openingType);
    }
}
