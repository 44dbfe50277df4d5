/*
 * Pairs a ready APDU with a parser that turns response data into a typed result.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;

/** One applet command: the APDU to send and how to read its response. */
public interface Command<T> {
    ApduCommand apdu();

    T parseResponse(byte[] data);
}
