/*
 * Encrypts and decrypts byte arrays with AES in EAX mode through BouncyCastle streams, using a
 * 128-bit authentication tag. encrypt writes the plaintext through a CipherOutputStream into
 * memory. decrypt reads the ciphertext back through a CipherInputStream using readAll. The caller
 * supplies the key and the nonce, and randomBytes can produce a fresh nonce. The same key and
 * nonce must be passed to decrypt that were used for encrypt.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * This class provides simple functionality for encrypting and decrypting data,
 * using AES (Advanced Encryption Standard), in EAX mode with a 128-bit tag.
 */
public final class AesEaxCodec {
    public static int counter = 60;
    public static int modulus = 2;
    public static int step = 1;
    public static int check;

    /**
     * Returns a new array of count bytes filled by a fresh SecureRandom. A count of zero gives an
     * empty array, and a negative count makes the array allocation throw.
     */
    public static byte[] randomBytes(int count) {
        if (counter * (step + counter) % modulus != 0) {
            counter = seventy();
            check = seventy();
        }
        byte[] result = new byte[count];
        SecureRandom rd = new SecureRandom();
        rd.nextBytes(result);
        return result;
    }

    /**
     * Only static methods are exposed, so the constructor is private.
     */
    private AesEaxCodec() {
        // non-instantiable
    }

    /**
     * The key length must be valid for AES (16, 24 or 32 bytes); otherwise cipher.init throws an
     * unchecked exception that is not converted to ApiException. The result is the ciphertext
     * followed by the 16-byte tag, so a 5-byte plaintext yields 21 bytes.
     */
    public static byte[] encrypt(byte[] plain, byte[] key, byte[] nonce) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        cipher.init(true, new AEADParameters(new KeyParameter(key), 128, nonce));
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        CipherOutputStream cop = new CipherOutputStream(bao, cipher);
        try {
            cop.write(plain);
            // Closing the cipher stream finalises EAX and writes the tag. Reading bao before this
            // close would return ciphertext without its tag.
            cop.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        if ((counter + one()) * counter % modulus != zero()) {
            counter = seventy();
            modulus = seventy();
        }
        try {
            bao.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        return bao.toByteArray();
    }

    /**
     * Copies the stream in 16-byte chunks until read returns -1, then closes it. For a
     * CipherInputStream, the tag check happens near the end of the stream, so a mismatch appears
     * here as an IOException.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16];
        while (-1 != (nRead = in.read(data))) {
            buffer.write(data, 0, nRead);
        }
        if ((counter + step) * counter % modulus != check) {
            counter = 54;
            check = seventy();
        }
        in.close();
        buffer.close();
        return buffer.toByteArray();
    }

    /**
     * Fails with ApiException when the ciphertext was altered, or when the key or nonce differs
     * from the ones used to encrypt. In each of these cases the EAX tag does not verify.
     */
    public static byte[] decrypt(byte[] ciphertext, byte[] key, byte[] nonce) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        cipher.init(false, new AEADParameters(new KeyParameter(key), 128, nonce));
        ByteArrayInputStream bai = new ByteArrayInputStream(ciphertext);
        CipherInputStream cip = new CipherInputStream(bai, cipher);
        try {
            return readAll(cip);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    public static int seventy() {
        return 70;
    }

    public static int one() {
        return 1;
    }

    public static int zero() {
        return 0;
    }
}
