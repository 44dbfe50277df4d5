/*
 * A source of terminal keys: loadKeys takes them as an array of byte arrays, getKeyMaterial hands
 * out the KeyMaterial, and reset drops the keys.
 */
package app.reflect;

/**
 * Where a session's terminal keys come from ({@link DefaultKeySource}). Not the vault-page store
 * {@link DigestStateSource}, whose name the first commit also gives it.
 */
public interface TerminalKeySource {
    KeyMaterial getKeyMaterial();

    /** Takes the terminal keys; true when they were taken. */
    boolean loadKeys(byte[][] terminalKeys);

    /** Drops the keys. */
    void reset();
}
