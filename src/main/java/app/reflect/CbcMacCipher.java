/*
 * Holds a symmetric key's bytes and maps mode and size to a Bouncy Castle engine. Modes 13 and
 * above give AES. Lower modes give single DES for 64-bit keys and triple DES for any other size.
 */
package app.reflect;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** A DES (modes 1-3) or AES (modes 13-15) key of the card runtime; ready once {@link #setKey} gave it its value. */
public class CbcMacCipher implements BlockHandle {
    private final byte mode;
    private final short keySize;
    private byte[] key;

    public CbcMacCipher(byte mode, short keySize) {
        this.mode = mode;
        this.keySize = keySize;
    }

    /** Takes keySize / 8 bytes from buffer at offset. */
    public void setKey(byte[] buffer, short offset) {
        // keySize 128 copies 16 bytes. Each call allocates a fresh array, so an earlier key is
        // replaced, not overwritten.
        key = new byte[keySize / 8];
        ByteArrayOps.arrayCopy(buffer, offset, key, 0, key.length);
    }

    public void clearKey() {
        key = null;
    }

    @Override
    public boolean isReady() {
        return key != null;
    }

    public BlockCipher toBlockCipher() {
        if (mode >= 13) {
            return new AESEngine();
        }
        return keySize == 64 ? new DESEngine() : new DESedeEngine();
    }

    public KeyParameter toKeyParam() {
        if (!isReady()) CryptoException.fail((short) 2);
        // Fails with reason 2 before any key is set. The parameter gets a clone, so the stored
        // array is not handed out.
        return new KeyParameter(key.clone());
    }
}
