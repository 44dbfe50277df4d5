package com.brivono.fs.trframework;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.KeyAgreement;

/**
 * Provides cryptography related math support for SDK ECDH routines (creates a shared secret) and as well as useful
 * conversions such as converting raw signature bytes into odd ASN.1 DER format.
 */
final class EcCrypto {

    // region Methods

    //

    private static AlgorithmParameters createAlgorithmParameters() throws NoSuchAlgorithmException {
        // Curve parameters are looked up by name each call rather than cached.
        return AlgorithmParameters.getInstance("EC");
    }

    private static KeyFactory createKeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance("EC");
    }

    private static Signature createSignature() throws NoSuchAlgorithmException {
        return Signature.getInstance("SHA256withECDSA");
    }

    /**
     * Computes a shared secret key using an ECDH routine.
     *
     * @param privateKey   private-key data.
     * @param publicKey    public-key data ("X" and "Y" parts).
     * @return shared secret data, or {@code null} if an error occurs.
     */
    static byte[] computeSharedSecret(byte[] privateKey, byte[] publicKey) {

        try {

            // Any decode failure ends the agreement with null instead of an exception.
            PrivateKey privateKeyObject = decodePrivateKey(privateKey); if (privateKeyObject == null) return null;
            PublicKey publicKeyObject = decodePublicKey(publicKey); if (publicKeyObject == null) return null;

            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(privateKeyObject);
            keyAgreement.doPhase(publicKeyObject, true);
            // Raw ECDH output, with no hashing; deriveKey does the post-processing.
            return keyAgreement.generateSecret();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Derives a key from the ECDH shared secret combined with role and context data.
     */
    static byte[] deriveKey(byte[] privateKey, byte[] publicKey, byte[] role, byte[] context) {

        // 1. derive the shared secret via ECDH ...
        byte[] shared = computeSharedSecret(privateKey, publicKey);
        if (shared == null) return null;

        // 2. transform the shared secret ...
        byte[] saltedAndDigested = CryptoUtils.digest(shared);

        // 3. combine with role
        byte[] prependedRole = ByteUtils2.concat(saltedAndDigested, role);

        // 4. get final key by combining with context
        return ByteUtils2.concat(prependedRole, context);
    }

    /**
     * Turn a raw public key value ("X" and "Y" parts) into an object.
     *
     * @param data data to turn into a public key.
     * @return public key object if successful, {@code null} if not.
     */
    private static PublicKey decodePublicKey(byte[] data) {

        if (data == null)
            return null;

        try {

            KeyFactory keyFactory = createKeyFactory(); if (keyFactory == null) return null;
            int size = data.length;

            // can't create public key from odd length data ...
            if (size % 2 != 0) return null;

            // separate the public key "X" and "Y" parts, and create the public key object ...
            byte[] pubX = new byte[(size / 2)];
            byte[] pubY = new byte[(size / 2)];
            ByteUtils2.copyBytes(data, 0, pubX, 0, pubX.length);
            ByteUtils2.copyBytes(data, (data.length / 2), pubY, 0, pubY.length);

            // Signum 1 reads each half as an unsigned big-endian number, so a high first bit is
            // not taken as negative.
            ECPoint w = new ECPoint(new BigInteger(1, pubX), new BigInteger(1, pubY));

            AlgorithmParameters algorithmParameters = createAlgorithmParameters();
            // The curve is fixed to secp256r1; points from any other curve fail in generatePublic
            // and return null.
            algorithmParameters.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec spec = algorithmParameters.getParameterSpec(ECParameterSpec.class);

            ECPublicKeySpec keySpec = new ECPublicKeySpec(w, spec);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turn a raw private key value into an object.
     * @param data data to create a private key from.
     * @return private key object if successful, {@code null} if not.
     */
    private static PrivateKey decodePrivateKey(byte[] data) {

        if (data == null)
            return null;

        try {

            KeyFactory keyFactory = createKeyFactory(); if (keyFactory == null) return null;
            AlgorithmParameters algorithmParameters = createAlgorithmParameters();
            algorithmParameters.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec spec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
            // The whole array is one unsigned big-endian scalar; no length check is made here.
            ECPrivateKeySpec keySpec = new ECPrivateKeySpec(new BigInteger(1, data), spec);
            return keyFactory.generatePrivate(keySpec);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Verifies ECDSA signature associated with a message.
     *
     * @param publicKey public key containing "X" and "Y" ECC components.
     * @param signature raw signature ("r" and "s" components) for data.
     * @param data      data to verify signature against.
     */
    static boolean verifySignature(byte[] publicKey, byte[] signature, byte[] data) {

        // sanity
        if (null == publicKey || null == signature || null == data) return false;

        try {

            // turn public key into object ...
            PublicKey publicKeyObject = decodePublicKey(publicKey); if (null == publicKeyObject) return false;

            // initialize signature object verification with public key ...
            Signature sig = createSignature();
            sig.initVerify(publicKeyObject);
            sig.update(data);

            // convert signature into ASN.1/DER format, then verify ...
            byte[] derSignature = encodeSignatureDer(signature); if (null == derSignature) return false;
            // The Java Signature API accepts only DER, hence the conversion from the raw 64-byte
            // r||s form.
            return sig.verify(derSignature);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true when the first non-zero byte has its high bit set.
     */
    static boolean isNegative(byte[] number) {
        // An all-zero or empty array counts as non-negative.
        for (int i = 0; i < number.length; i++) {
            if (number[i] != 0) return ByteUtils2.isBitSet((int) number[i], 0x80);
        }
        return false;
    }

    /**
     * Adjusts a big-endian value for DER integer encoding: adds a leading zero byte when the high bit is set,
     * otherwise strips leading zero bytes.
     */
    static byte[] toDerInteger(byte[] bytes) {
        boolean negative = isNegative(bytes);
        // Example: 32 bytes starting 0x80 become 33 bytes starting 0x00, so DER reads a positive
        // integer.
        if (negative && bytes[0] != 0) {
            byte[] positive = new byte[bytes.length + 1];
            positive[0] = 0;
            ByteUtils2.copyBytes(bytes, 0, positive, 1, bytes.length);
            return positive;
        } else if (!negative && bytes[0] == 0) {
            // Example: {0x00, 0x00, 0x05} shrinks to {0x05}, the minimal DER form.
            int leadingZeros = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    leadingZeros++;
                } else {
                    break;
                }
            }
            // an all-zero value is kept whole
            if (leadingZeros == bytes.length) {
                // Keeps at least the full array so the INTEGER is never zero-length.
                leadingZeros = 0;
            }
            byte[] trimmed = new byte[bytes.length - leadingZeros];
            ByteUtils2.copyBytes(bytes, leadingZeros, trimmed, 0, trimmed.length);
            return trimmed;
        } else {
            // Also covers a leading 0x00 followed by a high-bit byte, which is already minimal.
            return bytes;
        }
    }

    /**
     * Converts signature bytes into ASN.1 DER format.
     * <p/>
     * ECDSA signatures are encoded like this:
     * <p/>
     * 0x30 [total-length] 0x02 [R-length] [R] 0x02 [S-length] [S]
     * <p/>
     * For simplicity I assume, that the length of R and S is never bigger than 127 bytes.
     * That is correct for curve "secp256" where R and S are at most 33 bytes each,
     * but will not hold for all possible curves.
     * <p/>
     * A leading zero byte is added if the most significant bit of R or S is set,
     * to keep it a positive number. Otherwise it would be interpreted as a negative number.
     *
     * @param signature signature bytes to convert.
     * @return signature in ASN.1 encoded format.
     */
    static byte[] encodeSignatureDer(byte[] signature) {

        // sanity
        if (null == signature) return null;

        try {

            // expect valid signature (32 byte "r" and "s" signature components)...
            if (signature.length != 64) return null;

            byte[] signatureR = new byte[32]; ByteUtils2.copyBytes(signature, 0, signatureR, 0, signatureR.length);
            byte[] signatureS = new byte[32]; ByteUtils2.copyBytes(signature, 32, signatureS, 0, signatureS.length);

            // convert to ASN.1 DER format bytes ...
            final byte[] derR = toDerInteger(signatureR); // must be positive
            final byte[] derS = toDerInteger(signatureS); // must be positive

            // Example: 33-byte R and 32-byte S give 2+33+2+32 = 69, and the result is 71 bytes.
            // The largest total is 70, so a single length byte always suffices.
            int totalLength = 2 + derR.length + 2 + derS.length;
            byte[] result = new byte[2 + totalLength];

            int i = 0;
            // Each write returns the bytes it used, which advances i to the next field.
            i += ByteUtils2.writeUInt8(result, i, 0x30); // Sequence
            i += ByteUtils2.writeUInt8(result, i, totalLength); // total length of the remaining bytes
            i += ByteUtils2.writeUInt8(result, i, 0x02); // Integer
            i += ByteUtils2.writeUInt8(result, i, derR.length); // number of bytes in R
            i += ByteUtils2.copyBytes(derR, 0, result, i, derR.length); // the R value
            i += ByteUtils2.writeUInt8(result, i, 0x02); // Integer
            i += ByteUtils2.writeUInt8(result, i, derS.length); // number of bytes in S
            ByteUtils2.copyBytes(derS, 0, result, i, derS.length); // the S value

            return result;
        }
        catch (Exception ex) {
            return null;
        }
    }

    // endregion
}
