package app.reflect;

/** An object an applet shares with other applets ({@link AbstractCodec#openState}). */
public interface CipherState {
}
