package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** Raw APDU exchange with the secure element. */
public interface ReaderSession extends SessionBase {
    ApduResult process(ApduCommand command);

    void close();
}
