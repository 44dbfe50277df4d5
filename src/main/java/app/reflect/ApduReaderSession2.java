/*
 * Wraps a secure element connection as a reader session. The constructor selects the applet with
 * the given select APDU and then marks the session open. process forwards each command to the
 * connection while the session is open, and close shuts the connection.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduReaderSession2 implements ReaderSession {

    private static final Logger logger = LoggerFactory.getLogger(ApduReaderSession2.class);


    private final SecureElementConnection seConnection;
    private boolean isOpen;

    public ApduReaderSession2(SecureElementConnection seConnection, byte[] selectApdu, boolean doSelect) throws IOException {
        this.seConnection = seConnection;
        // select runs before isOpen is set, so if it throws IOException the constructor fails and
        // no half-open session is returned.
        seConnection.select(selectApdu, doSelect);
        isOpen = true;
    }

    private void ensureOpen() {
        if (!isSessionOpen()) {
            throw new IllegalStateException(StringDecoder.decodeNameWide("",
                    (char)(ConstantSourceC.getConstantB() ^ 0x4cdef9c3),
                    (char)(ConstantSourceB.getConstantA() ^ 0xba093e35),
                    (char)(ConstantSourceC.getConstantB() ^ 0x4cdef9a0)));
        }
    }

    @Override
    public void close() {
        if (isOpen) {
            // A second close does nothing because isOpen is already false. The connection is
            // closed only if it still reports itself open.
            if ( seConnection.isConnectionOpen()) seConnection.close();
            isOpen = false;
        }
    }

    @Override
    public boolean isSessionOpen() {
        // Both the local flag and the underlying connection must be open, so a connection closed
        // elsewhere also ends the session.
        return isOpen && seConnection.isConnectionOpen();
    }

    @Override
    public ApduResult process(ApduCommand command) {
        // The IllegalStateException from a closed session is thrown before the try block, so it
        // reaches the caller instead of becoming a status word.
        ensureOpen();
        try {
            return seConnection.send(command);
        }
        // Any send failure is reported as an unknown status word.
        catch (Exception e) {
        }
        return new ApduResult(StatusWord.UNKNOWN.toBytes());
    }
}
