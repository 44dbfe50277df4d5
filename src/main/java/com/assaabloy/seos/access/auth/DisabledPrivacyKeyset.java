/*
 * Carries a key number chosen by the caller, stored and returned unchanged (null included), and
 * holds nothing else.
 */
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/** A session without privacy keys, under the given key number. */
public class DisabledPrivacyKeyset implements PrivacyKeyset {
    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    @Override
    public KeyNumber keyNumber() {
        return keyNumber;
    }
}
