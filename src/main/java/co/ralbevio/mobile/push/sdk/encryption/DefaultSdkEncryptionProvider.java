/*
 * Supplies the database encryption algorithm. Each call returns a new
 * AndroidMAndAboveEncryptionAlgorithm, so state one instance caches, such as its loaded IV, is not
 * shared between calls.
 */
package co.ralbevio.mobile.push.sdk.encryption;

import co.ralbevio.mobile.push.sdk.api.encryption.EncryptionAlgorithm;
import co.ralbevio.mobile.push.sdk.api.encryption.SdkEncryptionProvider;

/**
 * Default encryption provider implementation
 */
public class DefaultSdkEncryptionProvider implements SdkEncryptionProvider {
    public DefaultSdkEncryptionProvider() {
    }

    @Override
    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return new AndroidMAndAboveEncryptionAlgorithm();
    }
}
