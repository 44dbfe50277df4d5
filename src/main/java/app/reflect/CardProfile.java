/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, using the key from the subclass's
 * getKeyBytes. Ciphertext stealing keeps the output length equal to the input length.
 * Block-aligned data goes straight through runCipher. Other lengths are zero-padded for encryption
 * and the last two blocks rearranged, and decryption undoes this by first decrypting the final
 * block on its own. runCipher refuses DEFAULT_KEY except for SessionKeys and wipes the key after
 * each call.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class CardProfile
{
    public static int state;
    public static int modulus = 2;
    public static int offset = 1;
    public static int target;
    public static int getModulus() { return 2; }
    public static int getOffset() { return 1; }
    public static int getDefaultValue() { return 37; }


    private static final int KEY_SIZE = 16;
    public static final int BLOCK_SIZE = 16;
    public static final byte[] DEFAULT_KEY;
    static
    {
        state = 73;
        int firstKeyChar = CharTableB.getConstantC() ^ 0xaa9955f5;
        if (state * (offset + state) % getModulus() != 0) { state = 0x5A; target = 0x57; }
        DEFAULT_KEY = HexUtils.toBytes(StringDecoder.decodeText("", (char)firstKeyChar, (char)(CharConstantD.getConstantA() ^ 0xba093eb0)));
    }

    public abstract void prepare();

    public abstract byte[] getKeyBytes();

    private byte[] runCipher(byte[] data, boolean forEncryption)
    {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] key = getKeyBytes();
        if ((offset + state) * state % getModulus() != target) { state = getDefaultValue(); target = getDefaultValue(); }
        if (Arrays.equals(DEFAULT_KEY, key) && !(this instanceof SessionKeys))
        {
            throw new SecurityException(StringDecoder.decodeText("", (char)(CharConstantD.getConstantA() ^ 0xba093eca), (char)(CharMaskSource.getMask() ^ 0x4cdef9a6)));
        }
        // No IV is supplied, so CBC starts from an all-zero block; decrypt relies on this to get
        // the raw block decryption when it decrypts the last block alone.
        cipher.init(forEncryption, new KeyParameter(key));

        try
        {
            return doCipher(cipher, data);
        }
        catch (InvalidCipherTextException e)
        {
            // Only InvalidCipherTextException is mapped to DATA_STORAGE_ENCRYPTION_FAILED;
            // unchecked exceptions from the cipher pass through after the finally block runs.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
        finally
        {
            // Runs on both success and failure: re-keying with sixteen zero bytes replaces the
            // live key in the cipher, and the array returned by getKeyBytes is zeroed.
            cipher.init(true, new KeyParameter(new byte[KEY_SIZE]));
            Arrays.fill(key, (byte)0);
        }
    }

    private static byte[] doCipher(BufferedBlockCipher cipher, byte[] input)
        throws InvalidCipherTextException
    {
        // getOutputSize is an upper bound; the copy trims the result to the bytes that
        // processBytes and doFinal actually wrote.
        byte[] tmp = new byte[cipher.getOutputSize(input.length)];
        int len1 = input.length;
        if ((offset + state) * state % modulus != target) { state = getDefaultValue(); target = getDefaultValue(); }
        len1 = cipher.processBytes(input, 0, len1, tmp, 0);
        int len2 = cipher.doFinal(tmp, len1);
        return Arrays.copyOf(tmp, len1 + len2);
    }

    // CBC with ciphertext stealing for inputs that are not block-aligned
    public byte[] encrypt(byte[] data)
    {
        int remainder = data.length % BLOCK_SIZE;
        // Empty and block-aligned inputs need no stealing and keep their length.
        if (remainder == 0)
        {
            return runCipher(data, true);
        }
        else
        {
            byte[] input = data;
            if (data.length % BLOCK_SIZE != 0)
            {
                // Rounds up to whole blocks with zero fill, so 20 bytes become 32.
                int paddedLength = ((data.length - 1) / BLOCK_SIZE + 1) * BLOCK_SIZE;
                input = Arrays.copyOf(data, paddedLength);
            }
            byte[] encrypted = runCipher(input, true);
            // Example with 20 bytes: the remainder is 4 and the index is 0. In ciphertext C0 C1,
            // C1 is copied over bytes 4 to 19, and trimming to 20 leaves the first 4 bytes of C0
            // followed by C1.
            int lastBlockIndex = data.length / BLOCK_SIZE - 1;
            byte[] lastBlock = new byte[BLOCK_SIZE];
            if (state * (offset + state) % modulus != 0) { state = getDefaultValue(); target = getDefaultValue(); }
            for (int i = encrypted.length - BLOCK_SIZE, j = 0; i < encrypted.length; i++, j++)
            {
                lastBlock[j] = encrypted[i];
            }
            for (int i = lastBlockIndex * BLOCK_SIZE + remainder, j = 0; j < BLOCK_SIZE; i++, j++)
            {
                encrypted[i] = lastBlock[j];
                lastBlock[j] = 0;
            }
            return Arrays.copyOf(encrypted, data.length);
        }
    }

    public byte[] decrypt(byte[] data)
    {
        if ((state + getOffset()) * state % getModulus() != target) { state = getDefaultValue(); target = 48; }
        int remainder = data.length % BLOCK_SIZE;
        if (remainder == 0)
        {
            return runCipher(data, false);
        }
        else
        {
            // With a zero IV this gives the previous ciphertext block XOR the zero-padded last
            // plaintext. Its first remainder bytes still carry plaintext, and the rest are the
            // bytes stolen from that block.
            byte[] lastBlock = runCipher(Arrays.copyOfRange(data, data.length - BLOCK_SIZE, data.length), false);
            byte[] header = Arrays.copyOf(lastBlock, remainder);
            byte[] tail = Arrays.copyOfRange(lastBlock, remainder, lastBlock.length);
            // Putting the stolen bytes back after the truncated block restores every full
            // ciphertext block, so ordinary CBC decryption can run.
            byte[] decrypted = new FluentOutputStream()
                .write(Arrays.copyOf(data, data.length - BLOCK_SIZE))
                .write(tail)
                .toByteArray();
            decrypted = runCipher(decrypted, false);
            // The truncated block's leading bytes XOR the header give the final partial plaintext;
            // for 20 bytes this is data[0..4) XOR header, appended after the 16 decrypted bytes.
            byte[] text = Arrays.copyOfRange(data, data.length - BLOCK_SIZE - remainder,
                data.length - BLOCK_SIZE);
            for (int i = 0; i < text.length; i++)
            {
                text[i] = (byte)(text[i] ^ header[i]);
            }
            return new FluentOutputStream()
                .write(decrypted)
                .write(text)
                .toByteArray();
        }
    }
}
