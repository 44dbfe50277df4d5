/*
 * Declares a command source that is opened, then read and answered in turns until read returns
 * null, and closed when done.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A source of reader commands (e.g. a network reader) whose answers are written back to it. */
public interface SeosResource extends Closeable {
    void open() throws SeosResourceException;

    /** The next command, or null when the reader is done. */
    ApduCommand read() throws SeosResourceException;

    /**
     * Sends back the result for a command obtained from read.
     */
    void write(ApduResult result) throws SeosResourceException;
}
