/*
 * Session that sends one APDU per process call; close redeclares Closeable's without IOException,
 * so try-with-resources needs no catch.
 */
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.io.Closeable;
import com.assaabloy.seos.access.apdu.ApduResult;

/** Raw APDU exchange with the secure element. */
public interface ReaderSession extends SessionBase, Closeable {
    ApduResult process(ApduCommand command);

    @Override
    void close();
}
