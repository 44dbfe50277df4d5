/*
 * Reads endpoint information from a secure element. read opens a session, trying the admin session
 * parameters first and otherwise an empty selection with a privacy keyset, and always closes it.
 * buildEndpointInfo runs two object queries on that session and checks both results before using
 * either. It parses a version descriptor, maps the descriptor's flags to an environment through
 * resolveEnvironment, and combines these with the endpoint parameters and device settings into one
 * EndpointInfo.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointInfoReader {

    /**
     * Used only by read to open sessions.
     */
    private final SessionFactory2 storage;
    /**
     * Supplies the locale and is also handed whole to each EndpointInfo.
     */
    private final SettingsStore2 deviceInfo;
    /**
     * May be null; resolveEnvironment checks the descriptor flags against it.
     */
    private final Environment environment;

    public EndpointInfoReader(SessionFactory2 storage, SettingsStore2 deviceInfo, Environment environment) {
        this.storage = storage;
        this.deviceInfo = deviceInfo;
        this.environment = environment;
    }

    /**
     * If an environment was injected, its code must equal the flags or an ApiException is thrown.
     * Without one, flags 0x4 is rejected. Flags 0x4 returns the injected environment, and any
     * other value goes through InvitationEnvironment.fromCode. For example, with no injected
     * environment and flags 2 the result is fromCode(2); with an injected code of 4 and flags 4 it
     * is the injected environment.
     */
    private Environment resolveEnvironment(VersionInfo endpointDescriptor) {
        int flags = endpointDescriptor.getFlags();
        if (environment != null && environment.code() != flags) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, StringDecoder.decodeName("",
                    (char) (ConstantSourceC.getConstantB() ^ 0x4cdef96d),
                    (char) (ConstantSourceB.getConstantA() ^ 0xba093eb1)));
        }
        if (environment == null && flags == 0x4) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, StringDecoder.decodeName("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x98040441),
                    (char) (CharKeyA.getConstantC() ^ 0xaa995516)));
        }
        return (flags == 0x4) ? environment : InvitationEnvironment.fromCode(endpointDescriptor.getFlags());
    }

    private EndpointInfo buildEndpointInfo(final Session session) {
        // Both queries run and are checked before any response data is read, so a failed second
        // query is reported even when the first lacked data.
        CommandResult endpointParams = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        ResultChecker.checkSuccess(endpointParams, StringDecoder.decodeNameWide("",
                (char) (ConstantSourceA.getConstantD() ^ 0x980404ed),
                (char) (ConstantSourceA.getConstantD() ^ 0x98040421),
                (char) (ConstantSourceA.getConstantD() ^ 0x980404ca)));

        CommandResult dataObject = session.execute(Commands.getSeosObject(SeosObjects.dataObject(VersionInfo.SEOS_TAG)));
        ResultChecker.checkSuccess(dataObject, StringDecoder.decodeNameWide("",
                (char) (ConstantSourceA.getConstantD() ^ 0x980404f3),
                (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9c5),
                (char) (ConstantSourceB.getConstantA() ^ 0xba093eb9)));
        // If the data object has no response data, the descriptor stays UNKNOWN and the
        // environment stays null, so resolveEnvironment is skipped.
        VersionInfo endpointDescriptor = VersionInfo.UNKNOWN;
        // This local hides the field of the same name; only resolveEnvironment reads the field.
        Environment environment = null;
        if (dataObject.hasResponseData()) {
            DataObject dObj = (DataObject) dataObject.responseData();
            endpointDescriptor = VersionInfo.parse(dObj.seosData());
            environment = resolveEnvironment(endpointDescriptor);
        }

        // This runs after the environment is resolved, so an environment mismatch is thrown before
        // missing endpoint parameters are reported.
        if (!endpointParams.hasResponseData()) {
            throw new SecureElementException(StringDecoder.decodeNameWide("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x98040448),
                    (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9c6),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404ca)));
        }
        return new EndpointInfo(endpointDescriptor, environment, (EndpointParameters) endpointParams.responseData(), session.selectionResult(),
                deviceInfo.getLocale(), deviceInfo);
    }

    public EndpointInfo read() throws SessionException {
        Session session = null;
        try {
            // A SessionException from the fallback open propagates out of read; session is then
            // still null, so finally skips close.
            try {
                // check if admin key is available
                session = storage.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                // fall back to the empty Seos selection with the Genesis privacy keyset
                session = storage.openSession(new SessionParameters.Builder().setSelection(Select.selectEmptySeos()).setPrivacyKeyset(new GenesisPrivacyKeyset()).build());
            }
            return buildEndpointInfo(session);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

}
