/*
 * Reduces a keyset to the key number its implementations report.
 */
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/** The keyset a session authenticates with. */
public interface PrivacyKeyset {
    KeyNumber keyNumber();
}
