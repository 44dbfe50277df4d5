/*
 * Wraps a secure element connection and hands out applet sessions: establishSession creates an
 * inner session and opens it before returning it, and that session then sends its commands,
 * re-selections and close through the same connection. Each session keeps an open flag and the
 * selection result parsed from the open answer; open failures surface as the checked
 * SessionException, command failures as the unchecked SeosException.
 */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/**
 * Opens sessions with the key applet over a secure element connection: OPEN SESSION (80 10, data the
 * keyset number then the OID of the key to select, if any; answer the applet version, 2 bytes) and
 * CLOSE SESSION (80 12).
 */
public class SeosConnection {
    /**
     * Shared by every session this object creates; the sessions only send through it and never
     * open or close it.
     */
    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    public Session establishSession(SessionParameters parameters) throws SessionException {
        AppletSession session = new AppletSession();
        // Opened before it is returned, so a caller never gets an unopened session; on failure the
        // exception propagates and the session is dropped.
        session.open(parameters);
        return session;
    }

    private ApduResult send(ApduCommand command) throws IOException {
        return connection.send(command);
    }

    private final class AppletSession implements Session {
        private SelectionResult selectionResult;
        private boolean open;

        void open(SessionParameters parameters) throws SessionException {
            // Key number 0 without a privacy keyset, otherwise the ordinal of the keyset's key
            // number cut to a byte.
            byte keyNumber = (byte) (parameters.privacyKeyset() == null ? 0 : parameters.privacyKeyset().keyNumber().ordinal());
            byte[] adf = parameters.selection().adf() == null ? new byte[0] : parameters.selection().adf().seosData();
            // The key number byte, then the OID bytes: a 10-byte OID gives 11 data bytes, the
            // empty applet a single byte.
            byte[] data = new byte[adf.length + 1];
            data[0] = keyNumber;
            System.arraycopy(adf, 0, data, 1, adf.length);
            try {
                ApduResult result = send(new ApduCommand(0x80, 0x10, 0, 0, data, 0));
                if (!result.isValidStatus()) {
                    throw new SessionException("Opening the session failed: " + result.getStatusWord());
                }
                byte[] version = result.getData();
                // The first two answer bytes read as a big-endian number: 01 02 gives 258, and a
                // shorter answer gives 0.
                selectionResult = new SelectionResult(version.length >= 2 ? ((version[0] & 0xFF) << 8) | (version[1] & 0xFF) : 0);
                open = true;
            } catch (IOException e) {
                throw new SessionException("Opening the session failed", e);
            }
        }

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            try {
                ApduResult result = send(command.apdu());
                byte[] data = result.getData();
                // The response is parsed only on the NO_ERROR status; otherwise the result carries
                // the status word and a null response.
                T response = result.isValidStatus() ? command.parseResponse(data) : null;
                return new CommandResult<>(result.getStatusWord(), response);
            } catch (IOException e) {
                throw new SeosException("The applet did not answer", e);
            }
        }

        @Override
        public void reSelect(SessionParameters sessionParameters) throws SessionException {
            // Sends OPEN SESSION again through the same connection, without a CLOSE SESSION first.
            open(sessionParameters);
        }

        @Override
        public SelectionResult selectionResult() {
            return selectionResult;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void close() {
            if (open) {
                // Cleared before sending, so a repeated close sends nothing even when the first
                // CLOSE SESSION failed.
                open = false;
                try {
                    send(new ApduCommand(0x80, 0x12, 0, 0, null, null));
                } catch (IOException ignored) {
                    // the session ends either way
                }
            }
        }
    }
}
