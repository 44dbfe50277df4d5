/*
 * Encrypts and decrypts small byte arrays with an RSA key pair kept in the Android key store, one
 * pair per database, under an alias built from KEY_ALIAS and the database name. generateKey
 * creates the pair only when that alias is missing, so encrypt and decrypt expect it to exist
 * already. encrypt uses the public key from the stored certificate, and decrypt uses the private
 * key. Each call reloads the key store through getKeyStore, so no state is kept between calls.
 */
package co.ralbevio.mobile.push.sdk.encryption;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import co.ralbevio.mobile.push.sdk.api.encryption.EncryptionAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * RSA key store based implementation of EncryptionAlgorithm
 */
public class Android18AndAboveEncryptionAlgorithm implements EncryptionAlgorithm {
    protected static final String KEY_ALIAS = "wcaDbKey";
    /**
     * RSA with PKCS#1 v1.5 padding, so each input must be at least 11 bytes shorter than the key's
     * modulus.
     */
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    protected static final String KEYSTORE = "AndroidKeyStore";

    public Android18AndAboveEncryptionAlgorithm() {
    }

    @Override
    public boolean hasKey(Context context, String dbName) throws Exception {
        return getKeyStore().containsAlias(getDbKeyAlias(dbName));
    }

    @Override
    public void deleteKey(Context context, String dbName) throws Exception {
        getKeyStore().deleteEntry(getDbKeyAlias(dbName));
    }

    @Override
    public void generateKey(Context context, String dbName) throws Exception {
        KeyStore keystore = getKeyStore();
        // Leaves an existing pair untouched, because replacing it would make values already
        // encrypted under it unreadable.
        if (!keystore.containsAlias(getDbKeyAlias(dbName))) {
            // Extend to 30 years
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30);

            // Builds a self-signed certificate for the pair, with subject CN set to the alias,
            // serial number ten, and validity from now until thirty years on. encrypt later reads
            // the public key from this certificate.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(getDbKeyAlias(dbName))
                    .setSubject(new X500Principal("CN=" + getDbKeyAlias(dbName)))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            // The AndroidKeyStore provider stores the generated pair under the alias given in the
            // spec, so the returned KeyPair is not kept.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", KEYSTORE);
            generator.initialize(spec);

            generator.generateKeyPair();
        }
    }

    @Override
    @Deprecated
    public byte[] encrypt(byte[] bytes, String dbName) throws Exception {
        // Fetches the entry without a protection parameter and casts it to the private key entry
        // that generateKey created.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(getDbKeyAlias(dbName), null);

        Cipher cipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL");
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, cipher);
        cipherOutputStream.write(bytes);
        // Closing the stream finishes the cipher and writes the padded block, so reading the
        // output before this would give incomplete bytes.
        cipherOutputStream.close();

        return outputStream.toByteArray();
    }

    @Override
    @Deprecated
    public byte[] decrypt(byte[] encryptedItem, String dbName) throws Exception {
        byte[] output;

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(getDbKeyAlias(dbName), null);

        Cipher cipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL");
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encryptedItem), cipher);
        ArrayList values = new ArrayList();

        int val;
        // Reads the decrypted stream one byte at a time until it returns -1 and boxes each byte
        // into the list. The loop below copies the list into a byte array of the exact size.
        while ((val = cipherInputStream.read()) != -1) {
            values.add(Byte.valueOf((byte) val));
        }

        output = new byte[values.size()];
        for (int i = 0; i < output.length; i++) {
            output[i] = ((Byte) values.get(i)).byteValue();
        }

        return output;
    }

    /**
     * Get the device key store
     *
     * @return The keystore
     * @throws Exception
     */
    protected KeyStore getKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // A null load parameter initialises the Android key store, which must happen before any
        // alias lookup.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Get the key alias
     *
     * @param dbName   The database name
     * @return The alias
     */
    private String getDbKeyAlias(String dbName) {
        // For database "a.db" the alias is KEY_ALIAS followed by "_a.db".
        return KEY_ALIAS + "_" + dbName;
    }
}
