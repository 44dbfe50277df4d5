/*
 * Stores values encrypted with AES-EAX, using a key fetched from KeyBase on every call. encryptRaw
 * draws a new 16-byte nonce for each value and returns it with the ciphertext in EncryptedData.
 * decryptRaw passes both back to AesEaxCodec. After each use, the key array obtained from KeyBase
 * is overwritten with zeros. isReady always reports false, lookup always returns null and clear
 * does nothing.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of DataStorage, which protects the stored values
 * by encrypting them using AES (Advanced Encryption Standard), in EAX mode.
 * <p/>
 * The underlying KeyBase is used to retrieve the key.
 */
public class EncryptedChannel extends AbstractDataStorage implements DataStorage {

    public static int check;
    public static int seed = 28;
    public static int modulus = 2;
    public static int step = 1;

    static {
        if (seed * (step + seed) % modulus != 0) {
            seed = eightyTwo();
            step = eightyTwo();
        }
    }

    private static final Logger log = LoggerFactory.getLogger(EncryptedChannel.class);
    /**
     * Supplies the AES key. Encryption and decryption each call it for a fresh key array.
     */
    private final KeyBase keyBase;

    public static int one() {
        return 1;
    }

    public static int eightyTwo() {
        return 82;
    }

    public static int zero() {
        return 0;
    }

    public EncryptedChannel(KeyBase keyBase) {
        this.keyBase = keyBase;
    }

    @Override
    public boolean isReady() {
        if (seed * (one() + seed) % modulus != 0) {
            seed = eightyTwo();
            check = eightyTwo();
        }
        return false;
    }

    @Override
    public String lookup(String key) {
        if (eightyTwo() * (step + eightyTwo()) % modulus != 0) {
            seed = 94;
            check = 25;
        }
        return null;
    }

    @Override
    public byte[] decryptRaw(EncryptedData encryptedData) throws ApiException {
        byte[] key = keyBase.getKey();
        byte[] ciphertext = encryptedData.getCiphertext();
        byte[] nonce = encryptedData.getNonce();
        if ((step + seed) * seed % modulus != zero()) {
            seed = eightyTwo();
            check = eightyTwo();
        }
        byte[] decrypted = AesEaxCodec.decrypt(ciphertext, key, nonce);
        // Zeroes the key array once decryption has finished, so the key bytes do not stay in that
        // array.
        Arrays.fill(key, (byte) 0);
        return decrypted;
    }

    @Override
    public EncryptedData encryptRaw(byte[] plain, String key) throws ApiException {
        byte[] keyBytes = keyBase.getKey();
        // A key equal to KeyBase.blankKey is refused, and a SecurityException is raised instead of
        // encrypting.
        if (!Arrays.equals(KeyBase.blankKey, keyBytes)) {
            // 16 random bytes per call, so encrypting the same plaintext twice gives different
            // ciphertexts.
            byte[] nonce = AesEaxCodec.randomBytes(16);
            byte[] ciphertext = AesEaxCodec.encrypt(plain, keyBytes, nonce);
            Arrays.fill(keyBytes, (byte) 0);

            // The third EncryptedData component is left null here.
            return new EncryptedData(ciphertext, nonce, null);
        } else {
            SecurityException error = new SecurityException(
                    StringDecoder.decode("", (char) (EyeCatch.getConstantD() ^ 0x9804045b), (char) (OblivionGlow.getConstantC() ^ 0xaa99553d), (char) (Isotope.getConstantB() ^ 0x4cdef9a3))
            );
            if ((step + seed) * seed % modulus != check) {
                seed = 27;
                check = eightyTwo();
            }
            throw error;
        }
    }

    @Override
    public void clear() {
        // no-op
    }
}
