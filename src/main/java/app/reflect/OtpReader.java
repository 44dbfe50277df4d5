/*
 * Reads the one-time-password value and its counter from a Seos mobile key through the card
 * session API. Each read builds session parameters that select the key's application by its OID,
 * with the privacy keyset disabled on key 0. It then opens a session from the factory, runs one
 * get-object command and checks the result. The response data is cast to the expected type, and a
 * missing payload raises SecureElementException. The session is closed in a finally block, and the
 * two reads use separate sessions.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpReader {

    /**
     * Supplies a new session for every read; the reader keeps no session open between calls.
     */
    private final SessionFactory2 sessionFactory;
    private final MobileKey mobileKey;

    public OtpReader(SessionFactory2 sessionFactory,
            MobileKey mobileKey) {
        this.sessionFactory = sessionFactory;
        this.mobileKey = mobileKey;
    }

    /**
     * Returns the OTP in the string form given by OtpValue.formatted().
     */
    public String readOtpValue() throws SessionException {
        Session session = null;
        try {
            SessionParameters sessionParameters =
                    new SessionParameters.Builder()
                            .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                            .build();

            String value;
            session = sessionFactory.openSession(sessionParameters);
            CommandResult commandResponse = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            // The result is passed to ResultChecker before any response data is read.
            ResultChecker.check(commandResponse, StringDecoder.decodeName("", (char) (ConstantSourceA.seed() ^ 0x4cdef9d7), (char) (ConstantSourceC.seed() ^ 0xba093eb9)));

            if (commandResponse.hasResponseData()) {
                // The cast assumes the OTP_VALUE object comes back as an OtpValue; any other type
                // would throw ClassCastException.
                value = ((OtpValue) commandResponse.responseData()).formatted();
            } else {
                throw new SecureElementException(StringDecoder.decodeNameWide("", (char) (ConstantSourceA.seed() ^ 0x4cdef938), (char) (ConstantSourceA.seed() ^ 0x4cdef962), (char) (CharKeyB.seed() ^ 0x980404cc)) + mobileKey);
            }

            return value;
        } finally {
            // session stays null when parameter building or openSession throws, so only a session
            // that was actually opened is closed.
            if (session != null) {
                session.close();
            }
        }
    }
    
    /**
     * Follows the same flow as readOtpValue but requests OTP_COUNTER_VALUE and returns the counter
     * as a long. Because value and counter come from separate sessions, they are not read
     * together.
     */
    public long readOtpCounter() throws SessionException {
        Session session = null;
        try {
            SessionParameters sessionParameters =
                    new SessionParameters.Builder()
                            .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                            .build();

            long counterValue;
            session = sessionFactory.openSession(sessionParameters);
            CommandResult commandResponse = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            ResultChecker.check(commandResponse, StringDecoder.decodeName("", (char) (CharKeyA.seed() ^ 0xaa9955b5), (char) (ConstantSourceA.seed() ^ 0x4cdef9a3)));

            if (commandResponse.hasResponseData()) {
                counterValue = ((OtpCounter) commandResponse.responseData()).counter();
            } else {
                throw new SecureElementException(StringDecoder.decodeName("", (char) (ConstantSourceA.seed() ^ 0x4cdef947), (char) (ConstantSourceA.seed() ^ 0x4cdef9a7)) + mobileKey);
            }

            return counterValue;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

}
