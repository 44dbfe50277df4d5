/*
 * Checks a protected command end to end. A sending session wraps a payload into a secured command.
 * A receiving session, rebuilt from the sender's session result, then recomputes the command's MAC
 * and decrypts the payload. Finally the sender is fed an error status, and any further encryption
 * must fail.
 */
package app.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;

import java.util.Arrays;

import org.junit.Test;

/** A protected command opens with the other end's session, made from the sender's establishment result. */
public class SecureSessionTest {

    @Test
    public void protectedCommandVerifiesAndDecryptsAtTheOtherEnd() {
        SecureSession sender = SessionKeyUtils.createSecureSession(EncryptionAlgorithm.AES128, HashAlgorithm.SHA256,
                new SessionContext(new byte[] {1, 2, 3}, new byte[] {4}));
        byte[] payload = "key record".getBytes();
        ApduCommand sent = sender.buildCommand(new ApduCommand(0x80, 0xDA, 0, 1, null, null), payload, (byte) 0)
                .getCommand();
        byte[] data = sent.getData();
        assertEquals(0x8C, sent.getCla() & 0xFF);
        assertEquals(0x87, data[0] & 0xFF);

        SecureSession receiver = SessionKeyUtils.toSecureSession(sender.getSessionResult());
        // The MAC is the last eight data bytes, and the two bytes just before it are not signed.
        // With 30 data bytes, macAt is 22, and signed holds the 4 header bytes plus data bytes 0
        // to 19, 24 bytes in all.
        int macAt = data.length - 8;
        byte[] header = Arrays.copyOf(sent.getHeader(), 4);
        byte[] signed = new byte[4 + macAt - 2];
        System.arraycopy(header, 0, signed, 0, 4);
        System.arraycopy(data, 0, signed, 4, macAt - 2);
        assertArrayEquals(Arrays.copyOfRange(data, macAt, data.length), receiver.computeMac(signed));
        // The byte at index 1 is a length that covers index 2 and the ciphertext after it, so
        // copyOfRange takes length - 1 bytes starting at index 3.
        int length = data[1] & 0xFF;
        assertArrayEquals(payload, receiver.decrypt(Arrays.copyOfRange(data, 3, 2 + length)));

        // an error answer ends the session
        sender.onStatus(null, new StatusWord(0x6982));
        assertThrows(IllegalStateException.class, () -> sender.encrypt(payload));
    }
}
