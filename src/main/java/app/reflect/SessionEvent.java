/*
 * Pairs a protected command with a copy of the send sequence counter taken when it was built, so
 * the session's later increments do not change it. Each read returns a fresh copy.
 */
package app.reflect;

import com.assaabloy.seos.access.apdu.ApduCommand;

/** A command protected by a {@link SecureSession}, with the send sequence counter it was protected under. */
public class SessionEvent {
    private final ApduCommand command;
    private final byte[] sendSequenceCounter;

    public SessionEvent(ApduCommand command, byte[] sendSequenceCounter) {
        this.command = command;
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    public ApduCommand getCommand() {
        return command;
    }

    public byte[] getSendSequenceCounter() {
        return sendSequenceCounter.clone();
    }
}
