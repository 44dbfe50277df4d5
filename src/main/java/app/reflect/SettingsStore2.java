/*
 * Declares accessors for stored settings: strings such as identifiers, URLs and credentials,
 * boolean state flags, and long times and counters, plus a few setters.
 */
package app.reflect;

public interface SettingsStore2 {
    void storeString(String value);

    void clear2();

    String getDeviceId();

    boolean isEnabled();

    void setKeyAlias(String key);

    /**
     * Unlike most getters here, this one takes a key, so expiry times are stored per key.
     */
    long getExpiryTime(String s);

    String getServerUrl();

    void setDebugMode(boolean enabled);

    String getLocale();

    String getVersionName();

    boolean hasPendingUpdate();

    long getLastSyncTime();

    String getRegion();

    String getUserName();

    String getSecretKey();

    @Deprecated
    long getRetryCount();

    String getClientId();

    void setSiteId(String siteId);

    boolean isLocked();

    void setCounter(String key, long value);

    boolean isVerified();

    String getCertificate();

    boolean isSupported();

    String getProfileName();

    String getChannelName();

    boolean isActive();

    String getPassphrase();

    String getPropertiesChecksum();

    void setPropertiesChecksum(String checksum);

    String getAuthToken();

    void updateSeosState(String seosId, long timestamp);

    String getInvitationCode();

    void setInvitationCode(String invitationCode);
}
