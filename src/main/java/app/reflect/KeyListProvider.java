/*
 * Lists the mobile keys on a secure element by opening an admin session, running a list-ADF
 * command and turning each returned OID/metadata pair into a MobileKey. listKeys and listAllKeys
 * differ only in the includeAll flag passed down to that command. The session is closed after use
 * whether the listing succeeds or throws.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyListProvider {
    private final SessionFactory2 sessionFactory;

    public KeyListProvider(SessionFactory2 factory) {
        sessionFactory = factory;
    }

    /**
     * Runs the list-ADF command with its first flag fixed to true and its second set by
     * includeAll, checks the result, and casts the response data to the OID-to-metadata map. A
     * SeosException becomes a SecureElementException; any other Exception in the try, including
     * one from the result check, becomes an ApiException with UNKNOWN_ERROR.
     */
    private Map<Oid, Metadata> fetchAdfMap(Session session, boolean includeAll) {
        try {
            CommandResult commandResult = session.execute(Commands.listAdf(true, includeAll));
            ResultChecker.checkResult(commandResult,
                    StringDecoder.decodeText("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef95e), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a5)));

            return (Map<Oid, Metadata>) commandResult.responseData();
        } catch (SeosException e) {
            throw new SecureElementException(
                    StringDecoder.decode("", (char) (ConstantSourceB.getConstantA() ^ 0xba093e82), (char) (CharKeyA.getConstantC() ^ 0xaa9955f1), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a6)), e);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    /**
     * Builds one MobileKey per map entry in the map's iteration order; an empty map yields an
     * empty list.
     */
    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> adfDirectory) {
        List<MobileKey> mobileKeys = new LinkedList<>();
        for (Map.Entry<Oid, Metadata> adfEntry : adfDirectory.entrySet()) {
            mobileKeys.add(new MobileKey(adfEntry.getKey(), adfEntry.getValue()));
        }
        return mobileKeys;
    }

    private List<MobileKey> listKeysInternal(boolean includeAll) throws SessionException {
        Session session = null;
        try {
            session = sessionFactory.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            Map<Oid, Metadata> adfMap = fetchAdfMap(session, includeAll);
            return toMobileKeys(adfMap);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    public List<MobileKey> listKeys() throws SessionException {
        return listKeysInternal(false);
    }

    public List<MobileKey> listAllKeys() throws SessionException {
        return listKeysInternal(true);
    }
}
