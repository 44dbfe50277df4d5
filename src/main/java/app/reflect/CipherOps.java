/*
 * Declares paired setters and getters for the five CRT parts P, Q, DP, DQ and QInv on top of
 * CipherBase2. Setters read l bytes from buffer at offset o. Getters write into buffer at o and
 * return a short, which RsaCrtCipher documents as the length written.
 */
package app.reflect;

public interface CipherOps extends CipherBase2 {
	void setQ(byte[] buffer, short o, short l) throws CryptoException;
	short getDQ(byte[] buffer, short o) throws CryptoException;
	void setDP(byte[] buffer, short o, short l) throws CryptoException;
	void setP(byte[] buffer, short o, short l) throws CryptoException;
	short getQInv(byte[] buffer, short o) throws CryptoException;
	void setQInv(byte[] buffer, short o, short l) throws CryptoException;
	short getDP(byte[] buffer, short o) throws CryptoException;
	short getQ(byte[] buffer, short o) throws CryptoException;
	void setDQ(byte[] buffer, short o, short l) throws CryptoException;
	short getP(byte[] buffer, short o) throws CryptoException;
}
