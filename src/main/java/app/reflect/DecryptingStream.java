/*
 * A CipherInputStream that adds nothing of its own: bytes read from in pass through cipher before
 * reaching the caller.
 */
package app.reflect;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/** An input stream decrypted with the given cipher. */
public class DecryptingStream extends CipherInputStream {
    public DecryptingStream(InputStream in, Cipher cipher) {
        super(in, cipher);
    }
}
