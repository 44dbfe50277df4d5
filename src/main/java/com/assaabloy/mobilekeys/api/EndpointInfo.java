/*
 * Snapshot of an endpoint, taken once from a version descriptor, an optional environment, the
 * endpoint parameters and the applet selection result. Most getters read stored fields, while the
 * algorithm, size, version and username getters forward to the parameters on each call and turn
 * numbers into strings. Only the expiry time can change after construction. Equality and the hash
 * use the id, the personalization flag, the environment code, the server, the download URL and the
 * expiry time.
 */
package com.assaabloy.mobilekeys.api;

import app.reflect.SettingsStore2;
import app.reflect.VersionInfo;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.util.Objects;

/** What the vault knows about this endpoint: its id, server, parameters and applet version. */
public final class EndpointInfo {
    private final String seosId;
    private final boolean personalized;
    private final int environmentCode;
    private final String server;
    private final String directDownloadUrl;
    private final EndpointParameters parameters;
    private final SelectionResult selectionResult;
    private final String locale;
    private long expiryTime;

    /**
     * Without an environment the code falls back to the descriptor's flags, and the server and
     * download URL stay null; the expiry time is 0 until its setter runs.
     */
    public EndpointInfo(VersionInfo descriptor, Environment environment, EndpointParameters parameters,
            SelectionResult selectionResult, String locale, SettingsStore2 deviceInfo) {
        this.seosId = descriptor.getIdentifier();
        this.personalized = descriptor.isKnown();
        this.environmentCode = environment != null ? environment.code() : descriptor.getFlags();
        this.server = environment != null ? environment.displayName() : null;
        this.directDownloadUrl = environment != null ? environment.url() : null;
        this.parameters = parameters;
        this.selectionResult = selectionResult;
        this.locale = locale;
    }

    public String getSeosId() {
        return seosId;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public String getServer() {
        return server;
    }

    public String getDirectDownloadURL() {
        return directDownloadUrl;
    }

    public String getLocale() {
        return locale;
    }

    public HashAlgorithm getHashAlgorithm() {
        // These parameter getters need a non-null parameters, else they throw
        // NullPointerException.
        return parameters.hashAlgorithm();
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return parameters.encryptionAlgorithm();
    }

    public String getAllocatedFileSystemSize() {
        // String.valueOf gives the number's decimal text, e.g. 4 becomes "4".
        return String.valueOf(parameters.allocatedFileSystemSize());
    }

    public String getToolsVersion() {
        return String.valueOf(parameters.toolsVersion());
    }

    public String getFileSystemVersion() {
        return String.valueOf(parameters.fileSystemVersion());
    }

    public String getUsername() {
        return parameters.username();
    }

    public String getEndpointAppVersion() {
        // Null when no selection result was given, otherwise the applet version as text.
        return selectionResult == null ? null : String.valueOf(selectionResult.appletVersion());
    }

    /** The code of the environment the endpoint was set up against. */
    public int ТТТ0422ТТ0422() {
        return environmentCode;
    }

    /** Sets when the endpoint's keys expire (epoch millis). */
    public void ТТ04220422ТТ0422(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EndpointInfo)) {
            return false;
        }
        EndpointInfo other = (EndpointInfo) o;
        // parameters, selectionResult and locale are left out, so two infos differing only in
        // those are equal.
        return personalized == other.personalized && environmentCode == other.environmentCode
                && expiryTime == other.expiryTime && Objects.equals(seosId, other.seosId)
                && Objects.equals(server, other.server) && Objects.equals(directDownloadUrl, other.directDownloadUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields equals compares, keeping equal objects' hashes equal.
        return Objects.hash(seosId, personalized, environmentCode, server, directDownloadUrl, expiryTime);
    }
}
