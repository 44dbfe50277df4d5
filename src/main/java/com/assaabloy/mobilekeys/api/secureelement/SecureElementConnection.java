/*
 * Contract for reaching the secure element: open and close, select by AID with or without
 * chaining, send APDUs, remove the vault, uninstall, and tell registered listeners about changes.
 * SeosConnection and SeosOfflineScriptExecutor send every command through send.
 */
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/** A connection to the secure element that holds the key vault. */
public interface SecureElementConnection {
    /**
     * The three outcomes uninstall can return.
     */
    enum UninstallResult {
        OK,
        FAILED,
        ASYNCHRONOUS
    }

    void open() throws SecureElementConnectionException;

    void close();

    boolean isConnectionOpen();

    String getName();

    ApduResult select(byte[] aid) throws IOException;

    ApduResult select(byte[] aid, boolean useChaining) throws IOException;

    ApduResult send(ApduCommand command) throws IOException;

    boolean removeVault();

    UninstallResult uninstall(AsynchronousUninstallParameters parameters);

    boolean requiresSelectAid();

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);
}
