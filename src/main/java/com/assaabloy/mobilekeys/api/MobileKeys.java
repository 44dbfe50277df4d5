/*
 * Declares the public operations on the key vault. Setup, update and unregistration of the
 * endpoint with the key server report through a MobileKeysCallback. Queries on keys, OTPs and
 * sessions return directly and throw MobileKeysException. Added listeners are told of changes, and
 * the shared ADMIN_SESSION_PARAMS describe the session used to administer the vault.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.domain.AuthenticationInfo;

import java.util.List;

/** The key vault and the endpoint's life cycle with its key server. */
public interface MobileKeys {
    /** Opens the vault's administration session: the empty applet, genesis keyset. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.selectEmptySeos())
            .setPrivacyKeyset(new GenesisPrivacyKeyset())
            .build();

    void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties);

    void endpointSetup(MobileKeysCallback callback, String invitationCode, ApplicationProperty... applicationProperties);

    /**
     * This form carries the properties, and optionally an AKE key, inside an
     * EndpointSetupConfiguration rather than as varargs.
     */
    void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration setupConfiguration);

    void endpointUpdate(MobileKeysCallback callback);

    void unregisterEndpoint(MobileKeysCallback callback);

    boolean isEndpointSetupComplete() throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    List<MobileKey> listMobileKeys() throws MobileKeysException;

    void activateKey(MobileKey key) throws MobileKeysException;

    void deactivateKey(MobileKey key) throws MobileKeysException;

    String generateOtp(MobileKey key) throws MobileKeysException;

    long getOtpCounter(MobileKey key) throws MobileKeysException;

    AuthenticationInfo getLastAuthenticationInfo() throws MobileKeysException;

    ReaderSession openReaderSession() throws MobileKeysException;

    /**
     * Opens a session with parameters the caller chooses, for example ADMIN_SESSION_PARAMS.
     */
    Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException;

    void addListener(MobileKeysListener listener);

    void removeListener(MobileKeysListener listener);

    void scheduleReadback();
}
