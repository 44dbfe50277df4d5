/*
 * Pairs stored data with the key and initial vector that open it. KeyMaterial passes both arrays
 * through ArrayUtils.copy when it is built, and again on every getter call.
 */
package app.reflect;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/** Data kept under a block cipher, with the key material that opens it. */
public interface BlockCipher2 {
    KeyMaterial getKeyMaterial();

    byte[] getData();

    /** A block-cipher key and its initial vector. */
    final class KeyMaterial {
        private final byte[] key;
        private final byte[] iv;

        public KeyMaterial(byte[] key, byte[] iv) {
            this.key = ArrayUtils.copy(key);
            this.iv = ArrayUtils.copy(iv);
        }

        public byte[] getKey() {
            return ArrayUtils.copy(key);
        }

        public byte[] getIv() {
            return ArrayUtils.copy(iv);
        }
    }
}
