/*
 * Holds an RSA key as two CrtComponent parts. The parts can be filled from byte slices or from a
 * Bouncy Castle RSAKeyParameters, and toKeyParameters turns them back into one. The key is
 * complete, and ready, only once both modulus and exponent are set. Otherwise toKeyParameters
 * fails with CryptoException reason 2. clearKey empties both parts, so the key must be set again
 * before use.
 */
package app.reflect;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/** An RSA key of the card runtime (public or private): its modulus and exponent. */
public class AsymmetricCipherBase implements CipherBase2, BlockHandle {
    protected final boolean isPrivate;
    /**
     * Key size in bits, fixed at construction. The RSAKeyParameters constructor takes it from the
     * modulus bit length, so a 2048-bit modulus gives 2048.
     */
    protected final short size;
    public short modLength;
    public CrtComponent modulus = new CrtComponent();
    public CrtComponent exponent = new CrtComponent();

    public AsymmetricCipherBase(boolean isPrivate, short size) {
        this.isPrivate = isPrivate;
        this.size = size;
    }

    public AsymmetricCipherBase(RSAKeyParameters key) {
        this(key.isPrivate(), (short) key.getModulus().bitLength());
        modulus.setValue(key.getModulus());
        exponent.setValue(key.getExponent());
    }

    public void setModulus(byte[] buffer, short offset, short length) {
        modulus.setBytes(buffer, offset, length);
    }

    public void setExponent(byte[] buffer, short offset, short length) {
        exponent.setBytes(buffer, offset, length);
    }

    public short getSize() {
        return size;
    }

    @Override
    public boolean isComplete() {
        return modulus.isSet() && exponent.isSet();
    }

    @Override
    public boolean isReady() {
        return isComplete();
    }

    public CipherParameters toKeyParameters() {
        if (!isComplete()) CryptoException.fail((short) 2);
        return new RSAKeyParameters(isPrivate, modulus.getValue(), exponent.getValue());
    }

    /**
     * Expects RSAKeyParameters, so any other CipherParameters type fails the cast. The size set at
     * construction is left as it was.
     */
    public void loadKey(CipherParameters params) {
        RSAKeyParameters key = (RSAKeyParameters) params;
        modulus.setValue(key.getModulus());
        exponent.setValue(key.getExponent());
    }

    @Override
    public void clearKey() {
        modulus.clear();
        exponent.clear();
    }
}
