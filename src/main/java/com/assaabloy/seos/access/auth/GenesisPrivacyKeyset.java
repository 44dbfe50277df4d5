/*
 * Always reports KEY_0; it holds no state, so every instance behaves the same.
 */
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/** The administration keyset, present from the applet's creation. */
public class GenesisPrivacyKeyset implements PrivacyKeyset {
    @Override
    public KeyNumber keyNumber() {
        return KeyNumber.KEY_0;
    }
}
