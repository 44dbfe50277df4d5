/*
 * Backend contract that CryptoFacade delegates to, covering lifecycle calls, a mode byte, and
 * access to a cipher and a secure channel.
 */
package app.reflect;

public interface CryptoBackend {

    void open();

    void setMode(byte key);

    byte getMode();

    byte getStatusByte();

    void initialize();

    CryptoCipher getCipher();

    SecureChannel getChannel();

    void close();

    void release();
}
