package app.reflect;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * RsaCrtCipher extends AsymmetricCipherBase and implements the CipherOps interface
 * for RSA private CRT keys.
 * @see AsymmetricCipherBase
 * @see CipherOps
 */
public class RsaCrtCipher extends AsymmetricCipherBase implements CipherOps {

  /**
   * The five CRT components start unset, and isComplete stays false until each has been given a
   * value.
   */
  public CrtComponent p = new CrtComponent();
  public CrtComponent q = new CrtComponent();
  public CrtComponent dp = new CrtComponent();
  public CrtComponent dq = new CrtComponent();
  public CrtComponent qInv = new CrtComponent();
  
  /**
   * Set new Q multiplier.
   * @param buffer byte array containing q data
   * @param o offset in buffer
   * @param l length of data in buffer
   */
  @Override
  public void setQ(byte[] buffer, short o, short l) throws CryptoException {
    q.setBytes(buffer, o, l);
  }
  
  /**
   * Get DQ exponent.
   * @param buffer byte array for storing data
   * @param o offset in buffer
   * @return length of data written
   */
  @Override
  public short getDQ(byte[] buffer, short o) {
    return dq.getBytes(buffer, o);
  }

  /**
   * Set new DP exponent.
   * @param buffer byte array containing dp data
   * @param o offset in buffer
   * @param l length of data in buffer
   */
  @Override
  public void setDP(byte[] buffer, short o, short l) throws CryptoException {
    dp.setBytes(buffer, o, l);
  }

  /**
   * Set new P multiplier.
   * @param buffer byte array containing p data
   * @param o offset in buffer
   * @param l length of data in buffer
   */
  @Override
  public void setP(byte[] buffer, short o, short l) throws CryptoException {
    p.setBytes(buffer, o, l);
  }

  /**
   * Get QInv.
   * @param buffer byte array for storing data
   * @param o offset in buffer
   * @return length of data written
   */
  @Override
  public short getQInv(byte[] buffer, short o) {
    return qInv.getBytes(buffer, o);
  }
  
  /**
   * Set new QInv CRT coefficient.
   * @param buffer byte array containing qinv data
   * @param o offset in buffer
   * @param l length of data in buffer
   */
  @Override
  public void setQInv(byte[] buffer, short o, short l) throws CryptoException {
    qInv.setBytes(buffer, o, l);
  }

  /**
   * Get DP exponent.
   * @param buffer byte array for storing data
   * @param o offset in buffer
   * @return length of data written
   */
  @Override
  public short getDP(byte[] buffer, short o) {
    return dp.getBytes(buffer, o);
  }

  /**
   * Get Q multiplier.
   * @param buffer byte array for storing data
   * @param o offset in buffer
   * @return length of data written
   */
  @Override
  public short getQ(byte[] buffer, short o) {
    return q.getBytes(buffer, o);
  }

  /**
   * Set new DQ exponent.
   * @param buffer byte array containing dq data
   * @param o offset in buffer
   * @param l length of data in buffer
   */
  @Override
  public void setDQ(byte[] buffer, short o, short l) throws CryptoException {
    dq.setBytes(buffer, o, l);
  }

  /**
   * Get P multiplier.
   * @param buffer byte array for storing data
   * @param o offset in buffer
   * @return length of data written
   */
  @Override
  public short getP(byte[] buffer, short o) {
    return p.getBytes(buffer, o);
  }

  /**
   * Check if all parts of CRT key are set.
   * @return true if the key is complete
   */
  @Override
  public boolean isComplete() {
    return p.isSet() && q.isSet() && dp.isSet() && dq.isSet() && qInv.isSet();
  }
  
  /**
   * Convert to CipherParameters for Bouncycastle.
   * @return RSAPrivateCrtKeyParameters that can be used with Bouncycastle cryptographic API
   */
  @Override
  public CipherParameters toKeyParameters() {
    // Converting a partial key fails with reason 2 instead of handing incomplete values to
    // Bouncycastle.
    if (!isComplete()) {
      CryptoException.fail((short) 2);
    }
    // The modulus is rebuilt as p times q, and the public and private exponents are passed as
    // null, so only the CRT fields carry key material.
    return new RSAPrivateCrtKeyParameters(
      p.getValue().multiply(q.getValue()), // modulus
      null, // publicExponent
      null, // privateExponent
      p.getValue(),
      q.getValue(),
      dp.getValue(),
      dq.getValue(),
      qInv.getValue()
    );
  }
  
  /**
   * Creates an instance of RsaCrtCipher from RSAPrivateCrtKeyParameters
   * @param crtKey private RSA key with CRT data
   */
  public RsaCrtCipher(RSAPrivateCrtKeyParameters crtKey) {
    // The base class gets a private RSAKeyParameters built from the CRT key's modulus and exponent
    // before the CRT components are copied in.
    super(new RSAKeyParameters(true, crtKey.getModulus(), crtKey.getExponent()));
    
    // Both constructors set modLength to 6 after the base constructor runs, so any value the base
    // assigns is replaced.
    modLength = 6;
    
    loadKey(crtKey);
  }
  
  /**
   * Creates an instance of RsaCrtCipher from key modulus size.
   * @param modulusSize size of key modulus
   */
  public RsaCrtCipher(short modulusSize) {
    super(true, modulusSize);
    
    modLength = 6;
  }

  /**
   * Load prepared key values from CipherParameters
   * @param params RSAPrivateCrtKeyParameters from Bouncycastle
   * @see RSAPrivateCrtKeyParameters
   */
  @Override
  public void loadKey(CipherParameters params) {
    // The cast throws ClassCastException when params is not RSAPrivateCrtKeyParameters, and no
    // component is changed in that case.
    RSAPrivateCrtKeyParameters crtKey = (RSAPrivateCrtKeyParameters)params;
    p.setValue(crtKey.getP());
    q.setValue(crtKey.getQ());
    dp.setValue(crtKey.getDP());
    dq.setValue(crtKey.getDQ());
    qInv.setValue(crtKey.getQInv());
  }

  /**
   * Clear key values.
   */
  @Override
  public void clearKey() {
    // The base key state is cleared first, then every CRT component, so isComplete reports false
    // afterwards.
    super.clearKey();
    p.clear();
    q.clear();
    dp.clear();
    dq.clear();
    qInv.clear();
  }
}
