/*
 * Immutable event object. EventObject's constructor throws IllegalArgumentException for a null
 * source, so every event needs a sender. The reason code and info type are stored exactly as
 * given.
 */
package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

import java.util.EventObject;

/** Posted when an NFC reader opens or closes a connection, or with information about it. */
public class HceConnectionEvent extends EventObject {
    private final ReaderConnectionEventType type;
    private final int reason;
    private final ReaderConnectionInfoType infoType;

    public HceConnectionEvent(Object source, ReaderConnectionEventType type, int reason, ReaderConnectionInfoType infoType) {
        super(source);
        this.type = type;
        this.reason = reason;
        this.infoType = infoType;
    }

    public ReaderConnectionEventType getType() {
        return type;
    }

    public int getReason() {
        return reason;
    }

    public ReaderConnectionInfoType getInfoType() {
        return infoType;
    }
}
