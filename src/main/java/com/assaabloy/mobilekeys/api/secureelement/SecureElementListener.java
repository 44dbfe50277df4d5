/*
 * Callback that SecureElementConnection.registerListener adds, called when the secure element
 * changes.
 */
package com.assaabloy.mobilekeys.api.secureelement;

public interface SecureElementListener {
    void onSecureElementChange();
}
