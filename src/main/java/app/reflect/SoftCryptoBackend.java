package app.reflect;

/** The fresh soft card {@link CryptoFacade#resetBackend} switches to: nothing installed, nothing selected. */
public class SoftCryptoBackend extends DefaultCryptoBackend {
}
