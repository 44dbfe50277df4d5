/*
 * Checks the card runtime's checksums and DES CBC-MAC against known check values.
 * CipherEngine.create picks a CRC by mode byte and yields a result on each doFinal. CbcMacEngine
 * needs init with a keyed CbcMacCipher and an IV before it will update, finish or verify. Feeding
 * the 16-bit CRC in two parts shows that update carries the register state into doFinal.
 */
package app.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The card runtime's checksums and MAC against published test vectors. */
public class CardCryptoTest {

    @Test
    public void checksumsMatchTheCatalogueCheckValues() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        // Four bytes hold the 32-bit result, but the 16-bit CRC fills only the first two, which is
        // why only the first four hex digits are compared below.
        byte[] out = new byte[4];
        // CRC-32/CKSUM (poly 04C11DB7, init 0, xorout FFFFFFFF): check 765E7680, the same from a fresh register twice
        CipherEngine crc32 = CipherEngine.create(CipherEngine.MODE_TWO, false);
        for (int i = 0; i < 2; i++) {
            crc32.doFinal(data, (short) 0, (short) data.length, out, (short) 0);
            assertEquals("765E7680", HexUtils.toHex(out).toUpperCase());
        }
        // CRC-16/XMODEM (poly 1021, init 0): check 31C3, fed in two parts
        CipherEngine crc16 = CipherEngine.create(CipherEngine.MODE_ONE, false);
        crc16.update(data, (short) 0, (short) 4);
        crc16.doFinal(data, (short) 4, (short) 5, out, (short) 0);
        assertEquals("31C3", HexUtils.toHex(out).substring(0, 4).toUpperCase());
        // Only the two defined modes are accepted, so an unknown mode byte is refused at creation
        // with CryptoException.
        assertThrows(CryptoException.class, () -> CipherEngine.create((byte) 3, false));
    }

    @Test
    public void desCbcMacMatchesFips81() {
        // FIPS 81 CBC example: its last ciphertext block is the CBC-MAC
        CbcMacCipher key = new CbcMacCipher((byte) 3, (short) 64);
        key.setKey(HexUtils.toBytes("0123456789abcdef"), (short) 0);
        byte[] iv = HexUtils.toBytes("1234567890abcdef");
        byte[] text = "Now is the time for all ".getBytes(StandardCharsets.US_ASCII);
        byte[] expected = HexUtils.toBytes("683788499a7c05f6");

        CbcMacEngine mac = new CbcMacEngine((byte) 2);
        // Before init there is no key, so every call is refused and init must come first.
        assertThrows(CardException.class, () -> mac.update(text, (short) 0, (short) 8));
        mac.init(key, (byte) 0, iv, (short) 0, (short) 8);
        byte[] out = new byte[8];
        mac.update(text, (short) 0, (short) 8);
        // The 24-byte text is three DES blocks, 8 fed by update and 16 by doFinal, which returns
        // the 8 bytes of MAC it wrote.
        assertEquals(8, mac.doFinal(text, (short) 8, (short) 16, out, (short) 0));
        assertArrayEquals(expected, out);
        assertTrue(mac.verify(text, (short) 0, (short) 24, expected, (short) 0, (short) 8));
        // Flipping one bit of the expected MAC must make verify fail.
        expected[7] ^= 1;
        assertFalse(mac.verify(text, (short) 0, (short) 24, expected, (short) 0, (short) 8));
        // without padding, a part block is refused
        CardException e = assertThrows(CardException.class,
                () -> mac.doFinal(text, (short) 0, (short) 23, out, (short) 0));
        // 23 bytes is two full blocks plus 7 left over, which this mode cannot process without
        // padding, so the engine fails with reason 5.
        assertEquals(5, e.getReason());
    }
}
