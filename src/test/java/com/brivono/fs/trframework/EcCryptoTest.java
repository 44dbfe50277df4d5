/*
 * Checks EcCrypto's key derivation and raw signature check, using P-256 key pairs made with the
 * platform's KeyPairGenerator. The helpers turn JCA keys into the raw forms EcCrypto takes: a
 * 32-byte private scalar, and a 64-byte public point made of X followed by Y. The signature test
 * likewise converts a DER ECDSA signature into 64 raw bytes, r followed by s.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

public class EcCryptoTest {
    private static KeyPair generate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** An unsigned big-endian number as exactly 32 bytes. */
    private static byte[] fixed32(BigInteger n) {
        // toByteArray gives minimal two's complement, so the result may be 33 bytes with a leading
        // zero sign byte, or shorter than 32. Copying the last 32 bytes or fewer right-aligned
        // into a zeroed array handles both. For example, a 31-byte value lands at offset 1 with
        // out[0] left 0.
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }

    private static byte[] raw(ECPrivateKey key) {
        return fixed32(key.getS());
    }

    private static byte[] raw(ECPublicKey key) {
        // The raw public key is X followed by Y, with no point-format prefix byte.
        return ByteUtils2.concat(fixed32(key.getW().getAffineX()), fixed32(key.getW().getAffineY()));
    }

    @Test
    public void bothSidesDeriveTheSameKey() throws Exception {
        KeyPair phone = generate(), lock = generate();
        byte[] role = {1}, context = "session".getBytes(StandardCharsets.US_ASCII);

        // Each side pairs its own private key with the other side's public key. ECDH gives both
        // the same shared secret, so with the same role and context the keys match.
        byte[] phoneKey = EcCrypto.deriveKey(raw((ECPrivateKey) phone.getPrivate()), raw((ECPublicKey) lock.getPublic()), role, context);
        byte[] lockKey = EcCrypto.deriveKey(raw((ECPrivateKey) lock.getPrivate()), raw((ECPublicKey) phone.getPublic()), role, context);

        assertNotNull(phoneKey);
        assertArrayEquals(phoneKey, lockKey);
        // Changing only the role byte must change the derived key.
        assertFalse(Arrays.equals(phoneKey, EcCrypto.deriveKey(raw((ECPrivateKey) phone.getPrivate()),
                raw((ECPublicKey) lock.getPublic()), new byte[]{2}, context)));
    }

    @Test
    public void verifiesRawSignature() throws Exception {
        KeyPair signer = generate();
        byte[] data = "credential".getBytes(StandardCharsets.US_ASCII);
        Signature sig = Signature.getInstance("SHA256withECDSA");
        sig.initSign(signer.getPrivate());
        sig.update(data);
        byte[] der = sig.sign();
        // DER: 30 len 02 rlen r 02 slen s -> raw r||s of 32 bytes each
        int rLen = der[3];
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(der, 4, 4 + rLen));
        int sLen = der[5 + rLen];
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, 6 + rLen, 6 + rLen + sLen));
        byte[] rawSignature = ByteUtils2.concat(fixed32(r), fixed32(s));
        byte[] publicKey = raw((ECPublicKey) signer.getPublic());

        assertTrue(EcCrypto.verifySignature(publicKey, rawSignature, data));
        // A one-character change to the data, or a different key, must fail verification.
        assertFalse(EcCrypto.verifySignature(publicKey, rawSignature, "credentiaL".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(EcCrypto.verifySignature(raw((ECPublicKey) generate().getPublic()), rawSignature, data));
    }
}
