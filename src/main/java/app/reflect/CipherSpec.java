package app.reflect;

/** The public half of a key pair ({@link CipherHandle}). */
public interface CipherSpec extends CipherBase2 {
}
