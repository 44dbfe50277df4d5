package co.ralbevio.mobile.push.sdk.api.encryption;

/**
 * Supplies the EncryptionAlgorithm the SDK encrypts data with.
 */
public interface SdkEncryptionProvider {
    EncryptionAlgorithm getEncryptionAlgorithm();
}
